/*
 * Re-exports the application's view ids from the generated R.id class under the same names, so
 * code in this package can use ViewIds.x instead of importing R. Each field is a public static
 * final int set from the matching R.id field when the class initializes. The class holds no other
 * state and no behaviour. If an id is removed or renamed in a layout, its R.id field disappears,
 * and the matching line here stops compiling until it is changed to match.
 */
package rhen.taxiandroid.ngui;

import lime.taxi.driver.id175.R;

public final class ViewIds {

  /**
   * Fields are sorted by name in character-code order: digits and uppercase letters come before
   * underscores, and underscores before lowercase letters, so radioGroup1 sorts before
   * radio_group. A new id goes in at its sorted place. A name that is already present cannot be
   * added again, because the class would not compile.
   */
  public static final int action0 = R.id.action0;
  public static final int action_container = R.id.action_container;
  public static final int action_divider = R.id.action_divider;
  public static final int action_image = R.id.action_image;
  public static final int action_text = R.id.action_text;
  public static final int actions = R.id.actions;
  public static final int adjust_height = R.id.adjust_height;
  public static final int adjust_width = R.id.adjust_width;
  public static final int async = R.id.async;
  public static final int auto = R.id.auto;
  public static final int blocking = R.id.blocking;
  /**
   * btn1 and btn2 are separate from button1 to button5 below. Each field carries the value of its
   * own R.id entry, so swapping a short name for a long one points the caller at a different view.
   */
  public static final int btn1 = R.id.btn1;
  public static final int btn2 = R.id.btn2;
  public static final int btnAbout = R.id.btnAbout;
  public static final int btnAccept = R.id.btnAccept;
  public static final int btnAlarm = R.id.btnAlarm;
  public static final int btnAsk = R.id.btnAsk;
  /**
   * btnBack and btnGoBack are two distinct ids, and each copies only the R.id field of the same
   * name.
   */
  public static final int btnBack = R.id.btnBack;
  public static final int btnCall = R.id.btnCall;
  /**
   * btnCancel, btnCancelOrder and btnCansel are three separate ids with three separate values.
   * Each name must be used exactly as written, because each one refers only to the view declared
   * under that same name.
   */
  public static final int btnCancel = R.id.btnCancel;
  public static final int btnCancelOrder = R.id.btnCancelOrder;
  public static final int btnCansel = R.id.btnCansel;
  public static final int btnChange = R.id.btnChange;
  public static final int btnChangeTariff = R.id.btnChangeTariff;
  public static final int btnCheck = R.id.btnCheck;
  public static final int btnCheckFinish = R.id.btnCheckFinish;
  public static final int btnChoose = R.id.btnChoose;
  public static final int btnClose = R.id.btnClose;
  public static final int btnConfirm = R.id.btnConfirm;
  public static final int btnConnect = R.id.btnConnect;
  public static final int btnDefault = R.id.btnDefault;
  public static final int btnEkips = R.id.btnEkips;
  public static final int btnExit = R.id.btnExit;
  public static final int btnFiscal = R.id.btnFiscal;
  public static final int btnFlash = R.id.btnFlash;
  public static final int btnFreeOrder = R.id.btnFreeOrder;
  public static final int btnGoBack = R.id.btnGoBack;
  public static final int btnGpsPointAdd = R.id.btnGpsPointAdd;
  public static final int btnHistory = R.id.btnHistory;
  public static final int btnLate = R.id.btnLate;
  public static final int btnLeft = R.id.btnLeft;
  public static final int btnMap = R.id.btnMap;
  public static final int btnMeetOrder = R.id.btnMeetOrder;
  public static final int btnMenu = R.id.btnMenu;
  public static final int btnMessage = R.id.btnMessage;
  public static final int btnNext = R.id.btnNext;
  public static final int btnOk = R.id.btnOk;
  public static final int btnOpenSmena = R.id.btnOpenSmena;
  public static final int btnPayByCard = R.id.btnPayByCard;
  public static final int btnPhotoosmotr = R.id.btnPhotoosmotr;
  public static final int btnPredvar = R.id.btnPredvar;
  public static final int btnRefresh = R.id.btnRefresh;
  public static final int btnRegister = R.id.btnRegister;
  public static final int btnReject = R.id.btnReject;
  public static final int btnRequest = R.id.btnRequest;
  public static final int btnRight = R.id.btnRight;
  public static final int btnSend = R.id.btnSend;
  public static final int btnSetting = R.id.btnSetting;
  public static final int btnShot = R.id.btnShot;
  public static final int btnStartInWaitMode = R.id.btnStartInWaitMode;
  public static final int btnStateClient = R.id.btnStateClient;
  public static final int btnSwitchCamera = R.id.btnSwitchCamera;
  public static final int btnToAddress = R.id.btnToAddress;
  public static final int btnWaiting = R.id.btnWaiting;
  public static final int button1 = R.id.button1;
  public static final int button2 = R.id.button2;
  public static final int button3 = R.id.button3;
  public static final int button4 = R.id.button4;
  public static final int button5 = R.id.button5;
  public static final int cancel_action = R.id.cancel_action;
  /**
   * These fields are compile-time constants only if the R.id fields they copy are. If those are
   * not final, a ViewIds field cannot serve as a case label in a switch and must be compared with
   * if statements instead.
   */
  public static final int cbKnowPassword = R.id.cbKnowPassword;
  public static final int cbViewed = R.id.cbViewed;
  public static final int checkBox = R.id.checkBox;
  public static final int chronometer = R.id.chronometer;
  public static final int dark = R.id.dark;
  public static final int edAutoNum = R.id.edAutoNum;
  public static final int edEkip = R.id.edEkip;
  public static final int edEmail = R.id.edEmail;
  public static final int edInput = R.id.edInput;
  public static final int edMessageText = R.id.edMessageText;
  public static final int edNumber = R.id.edNumber;
  public static final int edPassword = R.id.edPassword;
  public static final int edPinCode = R.id.edPinCode;
  /**
   * edPozyvnoi here and llPozivnoy, tvPozivnoy and tvPozivnoyError below are spelled differently.
   * This class does not link them; each one copies its own R.id field.
   */
  public static final int edPozyvnoi = R.id.edPozyvnoi;
  public static final int edSeries = R.id.edSeries;
  public static final int edVin = R.id.edVin;
  public static final int end_padder = R.id.end_padder;
  public static final int flBase = R.id.flBase;
  public static final int flPhotoData = R.id.flPhotoData;
  public static final int forever = R.id.forever;
  /**
   * gridView, gridView1 and gridViewList are three unrelated ids, and none of them stands in for
   * another.
   */
  public static final int gridView = R.id.gridView;
  public static final int gridView1 = R.id.gridView1;
  public static final int gridViewList = R.id.gridViewList;
  public static final int icon = R.id.icon;
  public static final int icon_group = R.id.icon_group;
  public static final int icon_only = R.id.icon_only;
  public static final int imageView1 = R.id.imageView1;
  public static final int img = R.id.img;
  public static final int imgBattary = R.id.imgBattary;
  public static final int imgConnect = R.id.imgConnect;
  public static final int imgLogo = R.id.imgLogo;
  public static final int imgPredvar = R.id.imgPredvar;
  public static final int imgRating = R.id.imgRating;
  public static final int imgRating2 = R.id.imgRating2;
  public static final int imgSatellite = R.id.imgSatellite;
  public static final int info = R.id.info;
  public static final int italic = R.id.italic;
  public static final int ivAccepted = R.id.ivAccepted;
  public static final int ivAdd = R.id.ivAdd;
  public static final int ivCheck = R.id.ivCheck;
  public static final int ivClear = R.id.ivClear;
  public static final int ivExample = R.id.ivExample;
  public static final int ivImage = R.id.ivImage;
  public static final int ivImageFrame = R.id.ivImageFrame;
  public static final int ivPreview = R.id.ivPreview;
  /**
   * ivVIewPhoto must keep its exact capitals, because Java names are case-sensitive and it has to
   * match R.id.ivVIewPhoto letter for letter.
   */
  public static final int ivVIewPhoto = R.id.ivVIewPhoto;
  public static final int light = R.id.light;
  public static final int line1 = R.id.line1;
  public static final int line3 = R.id.line3;
  /**
   * linearLayout31 sorts between linearLayout3 and linearLayout4 because names are compared
   * character by character: after the shared "linearLayout3", the "1" in 31 is compared with
   * nothing in 3 and with "4" in linearLayout4.
   */
  public static final int linearLayout1 = R.id.linearLayout1;
  public static final int linearLayout2 = R.id.linearLayout2;
  public static final int linearLayout3 = R.id.linearLayout3;
  public static final int linearLayout31 = R.id.linearLayout31;
  public static final int linearLayout4 = R.id.linearLayout4;
  public static final int linearLayout5 = R.id.linearLayout5;
  public static final int listView = R.id.listView;
  public static final int llAuthData = R.id.llAuthData;
  public static final int llAuto = R.id.llAuto;
  public static final int llBase = R.id.llBase;
  public static final int llBody = R.id.llBody;
  public static final int llBtnFourthRow = R.id.llBtnFourthRow;
  public static final int llBtnThirdRow = R.id.llBtnThirdRow;
  public static final int llButtons = R.id.llButtons;
  public static final int llCameraSettings = R.id.llCameraSettings;
  public static final int llCheckBoxViewed = R.id.llCheckBoxViewed;
  public static final int llConnection = R.id.llConnection;
  public static final int llData = R.id.llData;
  public static final int llDefault = R.id.llDefault;
  public static final int llDriver = R.id.llDriver;
  public static final int llExample = R.id.llExample;
  public static final int llFooter = R.id.llFooter;
  public static final int llHead = R.id.llHead;
  public static final int llImage = R.id.llImage;
  public static final int llItem = R.id.llItem;
  public static final int llMinuteButtons = R.id.llMinuteButtons;
  public static final int llOrderCost = R.id.llOrderCost;
  public static final int llParent = R.id.llParent;
  public static final int llPassword = R.id.llPassword;
  public static final int llPinCode = R.id.llPinCode;
  public static final int llPozivnoy = R.id.llPozivnoy;
  public static final int llRating = R.id.llRating;
  public static final int llRejected = R.id.llRejected;
  public static final int llRequestInfoList = R.id.llRequestInfoList;
  public static final int llTariff = R.id.llTariff;
  public static final int llText = R.id.llText;
  public static final int llViewHolder = R.id.llViewHolder;
  public static final int lvAddress = R.id.lvAddress;
  public static final int media_actions = R.id.media_actions;
  public static final int nearDistance = R.id.nearDistance;
  public static final int none = R.id.none;
  public static final int normal = R.id.normal;
  public static final int notification_background = R.id.notification_background;
  public static final int notification_main_column = R.id.notification_main_column;
  public static final int notification_main_column_container = R.id.notification_main_column_container;
  public static final int parentLayout = R.id.parentLayout;
  public static final int preview = R.id.preview;
  public static final int progressBar1 = R.id.progressBar1;
  /**
   * radioGroup1 and radio_group are different ids. Picking the wrong one addresses another view,
   * not a different name for the same one.
   */
  public static final int radioGroup1 = R.id.radioGroup1;
  public static final int radio_group = R.id.radio_group;
  public static final int rbDisp = R.id.rbDisp;
  public static final int rbEkip = R.id.rbEkip;
  public static final int right_icon = R.id.right_icon;
  public static final int right_side = R.id.right_side;
  public static final int rlPredvar = R.id.rlPredvar;
  public static final int sbProgress = R.id.sbProgress;
  /**
   * scrollView and scrollView1 each copy their own R.id field.
   */
  public static final int scrollView = R.id.scrollView;
  public static final int scrollView1 = R.id.scrollView1;
  public static final int spAuto = R.id.spAuto;
  public static final int spDriver = R.id.spDriver;
  public static final int spinner = R.id.spinner;
  public static final int standard = R.id.standard;
  public static final int status_bar_latest_event_content = R.id.status_bar_latest_event_content;
  /**
   * stoyanbox sorts after stoyanName, since lowercase b has a higher character code than uppercase
   * N.
   */
  public static final int stoyanEkip = R.id.stoyanEkip;
  public static final int stoyanName = R.id.stoyanName;
  public static final int stoyanbox = R.id.stoyanbox;
  /**
   * text, text2, textView and textView1 to textView4 are seven independent ids. The numbers in the
   * names do not imply any order between their values.
   */
  public static final int text = R.id.text;
  public static final int text2 = R.id.text2;
  public static final int textView = R.id.textView;
  public static final int textView1 = R.id.textView1;
  public static final int textView2 = R.id.textView2;
  public static final int textView3 = R.id.textView3;
  public static final int textView4 = R.id.textView4;
  public static final int time = R.id.time;
  public static final int title = R.id.title;
  public static final int touchImageView = R.id.touchImageView;
  public static final int tvAutoName = R.id.tvAutoName;
  public static final int tvAutoNotChoose = R.id.tvAutoNotChoose;
  public static final int tvBody = R.id.tvBody;
  public static final int tvCaption = R.id.tvCaption;
  public static final int tvCategory = R.id.tvCategory;
  public static final int tvClient = R.id.tvClient;
  public static final int tvComments = R.id.tvComments;
  public static final int tvConfirm = R.id.tvConfirm;
  public static final int tvConnectError = R.id.tvConnectError;
  public static final int tvConnection = R.id.tvConnection;
  public static final int tvCost = R.id.tvCost;
  public static final int tvCostFullStr = R.id.tvCostFullStr;
  public static final int tvDate = R.id.tvDate;
  public static final int tvDistance = R.id.tvDistance;
  public static final int tvDriverNotChoose = R.id.tvDriverNotChoose;
  public static final int tvDriversName = R.id.tvDriversName;
  public static final int tvEndTime = R.id.tvEndTime;
  public static final int tvExampleHead = R.id.tvExampleHead;
  public static final int tvFineInfo = R.id.tvFineInfo;
  public static final int tvFrom = R.id.tvFrom;
  public static final int tvHead = R.id.tvHead;
  public static final int tvHint = R.id.tvHint;
  public static final int tvItem = R.id.tvItem;
  public static final int tvLoading = R.id.tvLoading;
  public static final int tvMessage = R.id.tvMessage;
  public static final int tvName = R.id.tvName;
  public static final int tvNoOrder = R.id.tvNoOrder;
  public static final int tvOrderCost = R.id.tvOrderCost;
  public static final int tvOtherRegionName = R.id.tvOtherRegionName;
  public static final int tvPasswordError = R.id.tvPasswordError;
  public static final int tvPause = R.id.tvPause;
  /**
   * tvPicodeError is spelled differently from the PinCode stem of edPinCode and llPinCode, so code
   * that uses it must name it as written.
   */
  public static final int tvPicodeError = R.id.tvPicodeError;
  public static final int tvPozivnoy = R.id.tvPozivnoy;
  public static final int tvPozivnoyError = R.id.tvPozivnoyError;
  public static final int tvPredvar = R.id.tvPredvar;
  public static final int tvPredvarCnt = R.id.tvPredvarCnt;
  public static final int tvRating = R.id.tvRating;
  public static final int tvRatingCnt = R.id.tvRatingCnt;
  public static final int tvRejectedInfo = R.id.tvRejectedInfo;
  public static final int tvRejectionReason = R.id.tvRejectionReason;
  public static final int tvRemark = R.id.tvRemark;
  public static final int tvSatCount = R.id.tvSatCount;
  public static final int tvStateClient = R.id.tvStateClient;
  public static final int tvStatus = R.id.tvStatus;
  public static final int tvStep = R.id.tvStep;
  /**
   * tvStoyanName is a separate id from stoyanName above, with its own value from R.id.
   */
  public static final int tvStoyanName = R.id.tvStoyanName;
  public static final int tvSubhead = R.id.tvSubhead;
  public static final int tvTarifMove = R.id.tvTarifMove;
  public static final int tvTarifName = R.id.tvTarifName;
  public static final int tvTime = R.id.tvTime;
  public static final int tvTimer = R.id.tvTimer;
  public static final int tvTitle = R.id.tvTitle;
  public static final int tvTo = R.id.tvTo;
  public static final int tvTopRating = R.id.tvTopRating;
  public static final int tvTotalCost = R.id.tvTotalCost;
  public static final int tvTotalTime = R.id.tvTotalTime;
  public static final int tvVersion = R.id.tvVersion;
  public static final int tvWarn = R.id.tvWarn;
  public static final int webNews = R.id.webNews;
  public static final int webView = R.id.webView;
  /**
   * wide is the last field. The class has no constructor, methods or instance state, so Java
   * supplies a public no-argument constructor.
   */
  public static final int wide = R.id.wide;
}
