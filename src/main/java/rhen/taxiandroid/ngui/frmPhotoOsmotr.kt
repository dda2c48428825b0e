/*
 * Runs a photo inspection screen: for each hint record in the session's photo-inspection response,
 * the user takes a photo with the device camera, looks it over, and then uploads all photos to the
 * session in chunks. The screen state lives in mode, and doAction is the single place that changes
 * it for each ACTION_* constant. After every call, doAction posts a PhotoOsmotrRunnable, which
 * either refreshes the views through updateViewsForMode or, while mode is MODE_BUSY, shows the
 * progress dialog. Camera callbacks drive the flow: ACTION_SHOOT leads through onAutoFocus or
 * straight to onPictureTaken, which fills photoBuffer, and ACTION_ACCEPT stores a scaled copy in
 * photoDataList at selectedIndex. Sending runs on PhotoSendThread, which reports progress through
 * sendOffset and posts its outcome back to the main-thread handler, while the camera is opened in
 * onResume or surfaceCreated and released in onPause.
 */
package rhen.taxiandroid.ngui

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.Camera
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import lime.taxi.driver.id175.R
import rhen.taxiandroid.protocol.PhotoRecord
import rhen.taxiandroid.system.TaxiSettings

class frmPhotoOsmotr : BaseActivity(), android.view.View.OnClickListener,
    SurfaceHolder.Callback, Camera.PictureCallback, Camera.AutoFocusCallback {

    /**
     * Pairs a hint record with the JPEG bytes taken for it. Null bytes mark a slot that has no
     * photo yet: the grid draws it as an empty cell with the add icon, and tapping it opens the
     * camera preview.
     */
    class PhotoEntry(photoRecord: PhotoRecord, photoBytes: ByteArray?) {

        val photoRecord: PhotoRecord = photoRecord;
        val photoBytes: ByteArray? = photoBytes;
    }

    private val logger: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(frmPhotoOsmotr::class.java)

    /**
     * Id of the camera that is currently open. openCamera sets it, and switchCamera toggles it
     * between 0 and 1.
     */
    private var cameraId = 0
    private var camera: Camera? = null

    //preview
    private lateinit var previewView: SurfaceView
    private lateinit var surfaceHolder: SurfaceHolder

    //appliaction mode
    //used in processing action
    private var mode = MODE_INIT
    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * it is bound to the main looper. Runnables that PhotoSendThread posts here therefore run on
     * the UI thread.
     */
    private val handler = Handler()

    //dialogs
    var progressDialog: ProgressDialog? = null

    //displayMetrics
    private lateinit var displayMetrics : DisplayMetrics

    //photoDataList
    private lateinit var photoDataList: MutableList<PhotoEntry>;

    //flash
    var flashMode = Camera.Parameters.FLASH_MODE_AUTO
    /**
     * Supported flash modes in the fixed order off, on, auto, rebuilt by loadFlashModes for each
     * opened camera. FlashModeClickListener cycles through this list.
     */
    val flashModes = ArrayList<String>()

    //grid
    private lateinit var gridPreviewAdapter: PhotoGridAdapter


    //short and long screen side
    private var shortSide = 0
    /**
     * Filled in onCreate from the display size whatever the orientation; for example, 1080x1920
     * gives longSide 1920 and shortSide 1080. Grid cells and full-screen photo bitmaps are sized
     * from these values.
     */
    private var longSide = 0

    //index in list for reshoot preivew or sending
    private var selectedIndex = 0

    //progress recieve send
    private var sendOffset = 0

    private class FlashModeClickListener(frmPhotoOsmotr: frmPhotoOsmotr) : android.view.View.OnClickListener {
        /**
         * The listener holds the activity only weakly, so the view that owns the listener does not
         * keep the activity reachable by itself; every click first checks that the activity still
         * exists.
         */
        private val reference = WeakReference(frmPhotoOsmotr)

        override fun onClick(view: android.view.View?) {
            val activity = reference.get();
            if (activity != null) {
                // switch to the next supported flash mode
                val index = activity.flashModes.indexOf(activity.flashMode)
                // With the list [off, on, auto], the mode auto has index 2 >= 2 and wraps to off,
                // and off moves to on. A flashMode missing from the list has index -1 and moves to
                // the first entry.
                if (index >= activity.flashModes.size - 1) {
                    activity.flashMode = activity.flashModes.get(0)
                } else {
                    activity.flashMode = activity.flashModes.get(index + 1)
                }
                // The new mode is written to the camera parameters first, and then the button icon
                // is changed to match.
                activity.applyFlashMode()
                activity.updateFlashIcon()
            }
        }
    }

    /**
     * Shows the modal progress dialog on the main thread. PhotoOsmotrRunnable sends it a message
     * while mode is MODE_BUSY.
     */
    private class ShowProgressHandler(frmPhotoOsmotr: frmPhotoOsmotr) : Handler() {
        private val reference = WeakReference(frmPhotoOsmotr)

        override fun handleMessage(message: Message) {
            val activity = reference.get();
            // one dialog at a time: a send posts the refresh twice while busy
            if (activity != null && activity.progressDialog?.isShowing != true) {
                activity.progressDialog = ProgressDialog.show(activity, "Отправка фотографии", "Ожидайте...")
            }
        }
    }

    /**
     * Dismisses the progress dialog if one is showing. PhotoOsmotrRunnable sends it a message for
     * every non-busy mode it handles, and onStop sends one too.
     */
    private class HideProgressHandler(frmPhotoOsmotr: frmPhotoOsmotr) : Handler() {
        private val reference = WeakReference(frmPhotoOsmotr)

        override fun handleMessage(message: Message) {
            val activity = reference.get();
            if (activity != null) {
                if (activity.progressDialog != null && activity.progressDialog!!.isShowing()) {
                    activity.progressDialog!!.dismiss()
                }
            }
        }
    }

    private val flashClickListener = FlashModeClickListener(this)

    private class SwitchCameraClickListener(frmPhotoOsmotr: frmPhotoOsmotr) : android.view.View.OnClickListener {
        private val reference = WeakReference(frmPhotoOsmotr)

        override fun onClick(view: android.view.View?) {
            val activity = reference.get();
            if (activity != null) {
                // Only clicks coming from btnSwitchCamera switch the camera; view is expected to
                // be non-null here.
                if (view!!.id == R.id.btnSwitchCamera) {
                    activity.switchCamera()
                }
            }
        }
    }

    private class PhotoItemClickListener(frmPhotoOsmotr: frmPhotoOsmotr) : AdapterView.OnItemClickListener {

        private val reference = WeakReference(frmPhotoOsmotr)

        /**
         * Position i indexes photoDataList directly, because the adapter shows that same list in
         * the same order.
         */
        override fun onItemClick(adapterView: AdapterView<*>?, view: android.view.View, i: Int, l: Long) {
            val activity = reference.get();
            if (activity != null) {
                activity.selectedIndex = i
                // An empty slot goes to the live camera preview. mode is set to MODE_PREVIEW
                // first, because doAction treats ACTION_PREVIEW in any other mode as a reset to
                // MODE_INIT.
                if (activity.photoDataList[i].photoBytes == null) {
                    activity.mode = MODE_PREVIEW
                    activity.doAction(ACTION_PREVIEW)
                } else {
                    // From MODE_INIT, ACTION_SHOW_REVIEW matches no branch and only posts a view
                    // refresh. The photo is decoded by the second call, after mode has become
                    // MODE_VIEW_PHOTO.
                    activity.doAction(ACTION_SHOW_REVIEW)
                    activity.mode = MODE_VIEW_PHOTO
                    activity.doAction(ACTION_SHOW_REVIEW)
                    activity.updateViewsForMode()
                }
            }
        }
    }

    private class ExitConfirmListener(frmPhotoOsmotr: frmPhotoOsmotr) : DialogInterface.OnClickListener {

        private val reference = WeakReference(frmPhotoOsmotr)
        override fun onClick(dialog: DialogInterface?, which: Int) {
            val activity = reference.get();
            if (activity != null) {
                // The positive button of the exit dialog puts the session back to its saved state
                // and substate, and drops photos that have not been sent.
                activity.session.restoreState(activity.session.getOldState().state, activity.session.getOldState().subState)
            }
        }
    }

    /**
     * Shows photoDataList in the grid. Cell size comes from longSide and the column count, and
     * each cell displays the hint, a thumbnail or the add icon, and an accepted or rejected mark.
     */
    private inner class PhotoGridAdapter(private val columns: Int) : BaseAdapter() {

        private var photos: List<PhotoEntry> = ArrayList<PhotoEntry>()
        /**
         * With longSide 1920 and 3 columns, each cell is 640 wide and (640 / 4) * 3 = 480 high,
         * which is a 4:3 cell.
         */
        private val itemWidth = this@frmPhotoOsmotr.longSide / columns
        private val itemHeight = (itemWidth / 4) * 3

        private fun dpToPx(dp: Int): Int {
            // densityDpi / 160 is an integer division: at 480 dpi the factor is 3, so 16 dp gives
            // 48 px.
            return dp * (displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT)
        }

        fun setPhotos(photos: List<PhotoEntry>) {
            // Keeps a reference to the list it is given rather than a copy. onCreate passes
            // photoDataList itself, so the slots that addPhotoToList replaces appear after
            // notifyDataSetChanged.
            this.photos = photos
        }

        override fun getCount(): Int {
            return photos.size
        }

        override fun getItem(i: Int): PhotoEntry {
            return photos[i]
        }

        override fun getItemId(i: Int): Long {
            // Every item returns the same id; the click listener works from the position only.
            return 0
        }

        override fun getView(i: Int, convertView: android.view.View?, viewGroup: ViewGroup): android.view.View {
            var view = convertView
            // Only newly inflated cells get the base cell size here. Recycled cells keep their
            // params, and their height is set again below.
            if (convertView == null) {
                view = layoutInflater.inflate(R.layout.photoosmotrgrid, viewGroup, false)
                view.layoutParams = AbsListView.LayoutParams(itemWidth, itemHeight)
            }

            val ivPreview = view!!.findViewById<ImageView>(R.id.ivPreview)
            val ivAdd = view.findViewById<ImageView>(R.id.ivAdd)
            val tvHint = view.findViewById<TextView>(R.id.tvHint)
            val ivAccepted = view.findViewById<ImageView>(R.id.ivAccepted)

            tvHint.setText(getItem(i).photoRecord.hint)

            val layoutParams2 = ivPreview.layoutParams
            layoutParams2.width = itemWidth - dpToPx(16)
            layoutParams2.height = itemHeight - dpToPx(16)
            ivPreview.layoutParams = layoutParams2

            // items of the last row get extra height so the footer does not cover them
            val neededSpaceInLastRows = (photos.size - 1) % columns + 1
            // This value is negative only for items of the last row. With 7 photos in 3 columns,
            // 6 % 3 + 1 = 1 and the value is 5 - i, so only item 6 is enlarged; with 6 photos the
            // value is 2 - i, so items 3 to 5 are.
            val restSpaceInLastRows = photos.size - 1 - neededSpaceInLastRows - i
            val layoutParams = view.layoutParams
            if (restSpaceInLastRows < 0) {
                // The extra height is the footer's current measured height, read each time the
                // cell is bound.
                layoutParams.height = itemHeight + this@frmPhotoOsmotr.findViewById<LinearLayout>(R.id.llFooter).height
                view.layoutParams = layoutParams
            } else {
                // a recycled cell of the last row gets its normal height back
                layoutParams.height = itemHeight
                view.layoutParams = layoutParams
            }

            // Cleared first so that a recycled cell does not keep the previous item's accepted or
            // rejected mark.
            ivAccepted.setImageDrawable(null)

            val photoBytes = getItem(i).photoBytes
            if (photoBytes != null) {
                val accepted = getItem(i).photoRecord.isAccepted
                // A null isAccepted shows no mark at all; true shows the accept icon and false
                // shows the close icon.
                if (accepted != null) {
                    if (accepted) {
                        ivAccepted.setImageDrawable(this@frmPhotoOsmotr.resources.getDrawable(R.drawable.accept))
                    } else {
                        ivAccepted.setImageDrawable(this@frmPhotoOsmotr.resources.getDrawable(R.drawable.close_32x8))
                    }
                }
                // The full JPEG is decoded and scaled to the cell size each time a cell with a
                // photo is bound.
                ivPreview.setImageBitmap(
                    Bitmap.createScaledBitmap(
                        BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.size),
                        itemWidth,
                        itemHeight,
                        false
                    )
                )
                ivAdd.setVisibility(android.view.View.INVISIBLE)
            } else {
                ivPreview.setImageResource(R.drawable.roundrect_white)
                ivAdd.setVisibility(android.view.View.VISIBLE)
            }
            return view
        }

    }

    override fun onCreate(bundle: Bundle?) {
        this.camera = null
        // The stored orientation setting is temporarily set to 1 only while super.onCreate runs,
        // and the previous value is restored immediately afterwards.
        val taxiSettings: TaxiSettings = (getApplicationContext() as TaxiApplication).prefs
        val orientation = taxiSettings.orientation
        taxiSettings.orientation = 1
        super.onCreate(bundle)
        taxiSettings.orientation = orientation
        // The feature must be requested before setContentView.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.setContentView(R.layout.frmphotoosmotr)
        displayMetrics = DisplayMetrics()
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics)
        // Screen size in pixels, split into longSide and shortSide just below.
        var width = displayMetrics.widthPixels
        var height = displayMetrics.heightPixels
        if (width > height) {
            this.longSide = width
            this.shortSide = height
        } else {
            this.longSide = height
            this.shortSide = width
        }
        findViewById<TextView>(R.id.tvHint).maxWidth = this.longSide / 2
        findViewById<TextView>(R.id.tvRejectionReason).maxWidth = this.longSide / 2
        // The photo-inspection response must already be in the session. Its hint list fixes how
        // many slots there are and the order of those slots.
        val photoHintListData = session.getPhotoOsmotrResponse()!!

        this.photoDataList = buildPhotoItems(photoHintListData.photoHintList)

        val gridview = findViewById<GridView>(R.id.gridView)
        // The column count here must match the one given to PhotoGridAdapter, because the
        // adapter's cell width and last-row logic rely on it.
        gridview.numColumns = 3
        this.gridPreviewAdapter = PhotoGridAdapter(3)
        this.gridPreviewAdapter.setPhotos(this.photoDataList)
        gridview.adapter = this.gridPreviewAdapter
        gridview.onItemClickListener = PhotoItemClickListener(this)
        this.previewView = findViewById<SurfaceView>(R.id.preview)
        this.surfaceHolder = this.previewView.holder
        // The camera preview is attached and started only after surfaceCreated reports that the
        // surface exists.
        this.surfaceHolder.addCallback(this)
        // Older platform versions require push buffers for a camera preview surface.
        this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        val switchCameraButton = findViewById<Button>(R.id.btnSwitchCamera)
        val listener = SwitchCameraClickListener(this)
        switchCameraButton.setOnClickListener(listener)
        findViewById<Button>(R.id.btnFlash).setOnClickListener(flashClickListener)
    }

    /**
     * The cancel/back button's effect depends on the current mode; doAction decides what it does.
     */
    fun onbtnClickCancel(view: View) {
        this.doAction(ACTION_CANCEL)
    }

    // main button: shoot, accept, send or retake depending on the mode
    fun onClickBtnShot(view: View) {
        if (mode == MODE_PREVIEW) {
            doAction(ACTION_SHOOT)
        } else if (mode == MODE_PHOTO_TAKEN){
            doAction(ACTION_ACCEPT)
        } else if (mode == MODE_INIT) {
            // A slot counts as taken only if its bytes are non-null and non-empty; for an empty
            // list, all returns true.
            val allTaken = photoDataList.all { photoEntry -> photoEntry.photoBytes?.isNotEmpty()?: false }
            if (allTaken)  {
                doAction(ACTION_SEND)
            } else {
                val builder = AlertDialog.Builder(this)
                builder.setTitle("Предупреждение").setMessage("Для отправки фотографий необходимо сделать все снимки").setCancelable(true).setPositiveButton("Ок", null)
                builder.create().show()
            }
        } else if (mode == MODE_VIEW_PHOTO) {
            doAction(ACTION_RETAKE)
        }
    }

    fun updateFlashIcon() {
        // Any flash mode other than auto, off or on leaves the icon unchanged.
        when (flashMode) {
            Camera.Parameters.FLASH_MODE_AUTO -> findViewById<Button>(R.id.btnFlash).setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.flash_auto), null, null, null)
            Camera.Parameters.FLASH_MODE_OFF -> findViewById<Button>(R.id.btnFlash).setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.flash_off), null, null, null)
            Camera.Parameters.FLASH_MODE_ON -> findViewById<Button>(R.id.btnFlash).setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.flash_on), null, null, null)
        }
    }

    override fun onPause() {
        logger.debug("onPause called")
        super.onPause()
        // The camera is released on every pause and set to null, so onResume or surfaceCreated
        // opens it again.
        if (this.camera != null) {
            logger.debug("camera release")
            this.camera!!.stopPreview()
            this.camera!!.release()
            this.camera = null
        }
    }

    override fun onAutoFocus(success: Boolean, camera: Camera) {
        logger.debug("onAutoFocus called")
        // Moving to MODE_FOCUSING on the first callback means a repeated autofocus callback cannot
        // start a second capture.
        if (this.mode != MODE_FOCUSING) {
            this.mode = MODE_FOCUSING
            updateViewsForMode()
            // The null shutter and raw callbacks request only the JPEG data, which is delivered to
            // onPictureTaken.
            camera.takePicture(null, null, this)
        }
    }

    public override fun onPictureTaken(data: ByteArray?, camera: Camera) {
        logger.debug("onPictureTaken called")
        photoBuffer = null
        if (data != null) {
            // The frame is copied into photoBuffer, where it stays until it is accepted or a new
            // preview, shot or retake clears it.
            photoBuffer = data.copyOf()
        }

        // MODE_PHOTO_TAKEN is set before doAction, so ACTION_SHOW_PHOTO reaches the branch that
        // decodes photoBuffer into the full-screen view.
        mode = MODE_PHOTO_TAKEN
        doAction(ACTION_SHOW_PHOTO)
        camera.cancelAutoFocus()
        TaxiApplication.getInstance().soundPlayer.playPhoto()
    }

    override fun onKeyDown(i: Int, keyEvent: KeyEvent): Boolean {
        // The back key is consumed, so it never leaves this screen.
        if (i == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(i, keyEvent)
    }

    override fun onResume() {
        logger.debug("onResume called")
        super.onResume()
        // The camera is reopened only if onPause released it. Flash setup reads the new camera's
        // parameters, so it must follow the open.
        if (this.camera == null) {
            this.camera = openCamera()
            setupFlash()
            try {
                this.camera?.setPreviewDisplay(this.surfaceHolder)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    override fun onStop() {
        logger.debug("onStop called")
        // Dismisses any progress dialog before the activity stops.
        this.stopHandler.sendEmptyMessage(0)
        super.onStop()
    }

    override fun onClick(v: View) {
    }

    override fun surfaceChanged(surfaceHolder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
        // The Surface has been created, acquire the camera and tell it where
        // to draw.
        logger.debug("surfaceCreated")

        try {
        // The camera may already be open from onResume; otherwise it is opened here, together with
        // its flash controls.
        if (this.camera == null) {
                logger.debug("camera=null")
                this.camera = openCamera()
                setupFlash()
            }
            this.camera!!.setPreviewDisplay(surfaceHolder)
        } catch (e: IOException) {
        }

        // Requests 640x480 JPEGs at quality 70. A parameter set the device rejects is ignored, and
        // the camera keeps its previous settings.
        val parameters = this.camera!!.parameters
        parameters.setPictureSize(640, 480)
        parameters.setJpegQuality(70)
        parameters.setJpegThumbnailQuality(1)
        parameters.setRotation(0)
        try {
            this.camera!!.setParameters(parameters)
        } catch (e: java.lang.Exception) {
        }

        // From MODE_INIT this only posts a refresh. With a single slot, updateViewsForMode then
        // moves on to MODE_PREVIEW and starts the preview.
        this.doAction(ACTION_PREVIEW)

    }

    override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
    }

    /**
     * Sets button labels and icons, grid visibility and the photo view for the current mode. Modes
     * without a branch here, such as MODE_FOCUSING, leave the views as they are.
     */
    fun updateViewsForMode() {
        if (mode == MODE_INIT) {
            // a single photo goes straight to the camera preview
            if (photoDataList.size == 1) {
                mode = MODE_PREVIEW
                doAction(ACTION_PREVIEW)
                return
            }
        }

        // Grid mode: the main button sends and the exit button cancels. notifyDataSetChanged
        // rebinds the cells, so newly accepted photos appear.
        if (mode == MODE_REVIEW || mode == MODE_INIT) {
            val btnShot = findViewById<Button>(R.id.btnShot)
            btnShot.setText("ОТПРАВИТЬ")
            btnShot.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.accept), null, null)
            val btnExit = findViewById<Button>(R.id.btnExit)
            btnExit.setText("ОТМЕНА")
            gridPreviewAdapter.notifyDataSetChanged()
            val gridView = findViewById<GridView>(R.id.gridView)
            gridView.setVisibility(android.view.View.VISIBLE)
            val ivPhotoView = findViewById<ImageView>(R.id.ivVIewPhoto)
            ivPhotoView.setVisibility(android.view.View.INVISIBLE)

        } else if(mode == MODE_PREVIEW) {
            // Preview mode hides the grid and shows the hint for the selected slot. The hint line
            // is removed from the layout when the hint is empty.
            val gridView = findViewById<GridView>(R.id.gridView)
            gridView.setVisibility(android.view.View.INVISIBLE)

            val btnShot = findViewById<Button>(R.id.btnShot)
            btnShot.setText("СДЕЛАТЬ ФОТО")
            btnShot.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.shoot), null, null)
            val btnExit = findViewById<Button>(R.id.btnExit)
            btnExit.setText("НАЗАД")

            val tvHint = findViewById<TextView>(R.id.tvHint)
            tvHint.setText(photoDataList.get(selectedIndex).photoRecord.hint)
            if ((findViewById<TextView>(R.id.tvHint)).getText().toString().isEmpty()) {
                (findViewById<TextView>(R.id.tvHint)).setVisibility(android.view.View.GONE)
            } else {
                (findViewById<TextView>(R.id.tvHint)).setVisibility(android.view.View.VISIBLE)
            }

            (findViewById<TextView>(R.id.tvRejectionReason)).setVisibility(android.view.View.INVISIBLE)
            (findViewById<LinearLayout>(R.id.llCameraSettings)).setVisibility(android.view.View.VISIBLE)
            val ivVIewPhoto = findViewById<ImageView>(R.id.ivVIewPhoto)
            ivVIewPhoto.setVisibility(android.view.View.INVISIBLE)
        } else if (mode == MODE_PHOTO_TAKEN) {
            val gridView = findViewById<GridView>(R.id.gridView)
            gridView.setVisibility(android.view.View.INVISIBLE)
            // With one slot, accepting sends at once, so the main button is labelled as send
            // instead of OK.
            if (photoDataList.size == 1) {
                findViewById<Button>(R.id.btnShot).setText("ОТПРАВИТЬ")
            } else {
                findViewById<Button>(R.id.btnShot).setText("ОК")
            }
            findViewById<Button>(R.id.btnShot).setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.accept), null, null)
            findViewById<Button>(R.id.btnExit).setText("НАЗАД")

            (findViewById<TextView>(R.id.tvRejectionReason)).setVisibility(android.view.View.INVISIBLE)

            (findViewById<LinearLayout>(R.id.llCameraSettings)).setVisibility(android.view.View.INVISIBLE)
            (findViewById<ImageView>(R.id.ivVIewPhoto)).setVisibility(android.view.View.VISIBLE)

            (findViewById<Button>(R.id.btnShot)).setEnabled(true)
            (findViewById<Button>(R.id.btnExit)).setEnabled(true)
            (findViewById<LinearLayout>(R.id.llCameraSettings)).setEnabled(true)

        } else if (mode == MODE_BUSY) {
            (findViewById<Button>(R.id.btnShot)).setEnabled(false)
            (findViewById<Button>(R.id.btnExit)).setEnabled(false)
            (findViewById<LinearLayout>(R.id.llCameraSettings)).setEnabled(false)
        } else if (mode == MODE_VIEW_PHOTO) {
            // View mode shows the stored photo with a retake button. The rejection reason becomes
            // visible only when it has text; otherwise the view keeps its earlier visibility.
            val gridView = findViewById<GridView>(R.id.gridView)
            gridView.setVisibility(android.view.View.INVISIBLE)
            (findViewById<Button>(R.id.btnShot)).setText("ПЕРЕСНЯТЬ")
            (findViewById<Button>(R.id.btnShot)).setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.refresh), null, null)
            (findViewById<Button>(R.id.btnExit)).setText("НАЗАД")
            (findViewById<LinearLayout>(R.id.llCameraSettings)).setVisibility(android.view.View.INVISIBLE)
            val ivVIewPhoto = findViewById<ImageView>(R.id.ivVIewPhoto)
            ivVIewPhoto.setVisibility(android.view.View.VISIBLE)
            findViewById<TextView>(R.id.tvHint).setText(photoDataList.get(selectedIndex).photoRecord.hint)
            findViewById<TextView>(R.id.tvRejectionReason).setText(photoDataList.get(selectedIndex).photoRecord.rejectionReason)
            if (!TextUtils.isEmpty((findViewById<TextView>(R.id.tvRejectionReason)).getText().toString())) {
                (findViewById<TextView>(R.id.tvRejectionReason)).setVisibility(android.view.View.VISIBLE)
            }
        }
    }

    /**
     * Opens the first back-facing camera found. If there is none, it opens the camera held in
     * cameraBackId; if no camera matches either facing, it returns null.
     */
    private fun openCamera(): Camera? {
        var result: Camera? = null
        val cameraCount = Camera.getNumberOfCameras()
        var cameraBackId: Int? = null
        val cameraInfo = Camera.CameraInfo()

        for (cameraId in 0..cameraCount - 1) {
            Camera.getCameraInfo(cameraId, cameraInfo)
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                this.cameraId = cameraId
                result = Camera.open(cameraId)
                break
            } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                // Each front-facing camera overwrites this value, so it ends up holding the last
                // front-facing id in the loop.
                cameraBackId = cameraId
        }

        if (result == null && cameraBackId != null) {
            this.cameraId = cameraBackId
            result = Camera.open(cameraBackId)
        }

        return result
    }

    fun switchCamera() {
        // Switching happens only during a live preview, and only when the device reports more than
        // one camera.
        if (mode != MODE_PREVIEW) return
        val cameraCount = Camera.getNumberOfCameras()
        if (cameraCount > 1) {
            camera!!.stopPreview()
            camera!!.release()

            // Toggles only between ids 0 and 1; a current id of 2 moves to 0.
            this.cameraId = if (this.cameraId == 0) 1 else 0
            camera = Camera.open(this.cameraId)
            setupFlash()
            try {
                this.camera!!.setPreviewDisplay(this.surfaceHolder)
                this.camera!!.startPreview()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }



    /**
     * Shows the flash button and applies flashMode only when the current camera has a usable
     * flash; otherwise the button is removed from the layout.
     */
    private fun setupFlash() {
        loadFlashModes()
        if (hasFlash()) {
            findViewById<Button>(R.id.btnFlash).visibility = android.view.View.VISIBLE
            applyFlashMode()
        } else {
            findViewById<Button>(R.id.btnFlash).visibility = android.view.View.GONE
        }
    }

    /**
     * Does nothing without an open camera. If the camera reports no flash modes, the list stays
     * empty and flashMode is left as it was.
     */
    private fun loadFlashModes() {
        if (camera == null) return
        flashModes.clear()
        val parameters = camera!!.getParameters()
        val modes = parameters.getSupportedFlashModes()
        if (modes != null) {
            if (modes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                flashModes.add(Camera.Parameters.FLASH_MODE_OFF)
            }
            if (modes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                flashModes.add(Camera.Parameters.FLASH_MODE_ON)
            }
            if (modes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                flashModes.add(Camera.Parameters.FLASH_MODE_AUTO)
            } else { // no auto mode, fall back to off
                flashMode = Camera.Parameters.FLASH_MODE_OFF
            }
            updateFlashIcon()
        }
    }

    /**
     * The failure to set parameters is ignored, so the camera keeps its previous flash mode, while
     * flashMode and the icon still show the new choice.
     */
    fun applyFlashMode() {
        camera?.let {
            val parameters = camera!!.getParameters()
            parameters.setFlashMode(flashMode)
            try {
                camera!!.setParameters(parameters)
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Returns false when there is no camera, when the current flash mode is null, or when the
     * supported list is null, empty, or contains only off.
     */
    private fun hasFlash(): Boolean {
        camera?.let {
            val parameters = camera!!.getParameters()
            if (parameters.getFlashMode() == null) {
                // flash mode is null if front-facing camera is
                // selected,
                // which does not support flash
                return false
            }

            val supportedFlashModes = parameters.getSupportedFlashModes()
            return (supportedFlashModes != null
                    && !supportedFlashModes.isEmpty() && (supportedFlashModes.size != 1 || supportedFlashModes
                    .get(0) != Camera.Parameters.FLASH_MODE_OFF))
        }
        return false
    }

    /**
     * Routes an action by the current mode and may change mode along the way. It always ends by
     * posting PhotoOsmotrRunnable, so the views catch up with the new mode after the call returns.
     */
    private fun doAction(actionId: Int) {
        var action = actionId

        logger.debug("doAction action=" + action + ", currentmode=" + this.mode)

        // Outside MODE_PREVIEW, ACTION_PREVIEW only resets to MODE_INIT. Callers that want the
        // camera preview set MODE_PREVIEW first.
        if (action == ACTION_PREVIEW && mode != MODE_PREVIEW) {
            this.mode = MODE_INIT
        } else if (mode == MODE_INIT || mode == MODE_PHOTO_TAKEN ) {

            // This block must stay ahead of the ACTION_SEND check. With a single photo, accepting
            // turns into sending within the same call, which makes the mode MODE_BUSY.
            if (action == ACTION_ACCEPT && mode == MODE_PHOTO_TAKEN) {
                addPhotoToList()
                // After addPhotoToList, a one-slot list is sent at once. With more slots, the
                // screen returns to the grid.
                if (photoDataList.size == 1) {
                    action = ACTION_SEND
                } else {
                    mode = MODE_INIT
                }
            }

            if (action == ACTION_CANCEL) {
                // Cancelling a taken photo drops it, because photoBuffer is never copied into the
                // list. In the grid, cancelling asks for confirmation before leaving.
                if (mode == MODE_PHOTO_TAKEN) {
                    this.mode = MODE_INIT;
                } else if (mode == MODE_INIT) {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("Выйти?").setMessage("Завершить процесс прохождения фотоосмотра? Все накопленные данные будут утеряны.").setCancelable(true).setPositiveButton("Выход", ExitConfirmListener(this)).setNegativeButton("Отмена", null)
                    builder.create().show()
                }
            }

            if (action == ACTION_SHOW_PHOTO) {
                val bitmap = BitmapFactory.decodeByteArray(photoBuffer!!, 0, photoBuffer!!.size)
                // The photo is stretched to the full screen, longSide by shortSide, whatever its
                // own aspect ratio.
                val scaledBitmap= Bitmap.createScaledBitmap(bitmap, longSide, shortSide, false)
                findViewById<ImageView>(R.id.ivVIewPhoto).setImageBitmap(scaledBitmap)
            }

            if (action == ACTION_SEND) {
                // sendPhoto sets MODE_BUSY, so the refresh posted at the end of this call shows
                // the progress dialog.
                sendPhoto()
            }
            if (action == ACTION_SEND_FAILED) {
                Toast.makeText(this, "Фотография не отправлена, попробуйте еще раз!", Toast.LENGTH_SHORT).show()
            }

            // Every slot must hold bytes here, since ACTION_FINISH follows only a successful send.
            // The bytes are appended to the session's photo list in slot order.
            if (action == ACTION_FINISH) {
                val photoBytesList = session.photoList
                for (photoEntry in this.photoDataList) {
                    photoBytesList.add(photoEntry.photoBytes!!)
                }
                finish()
            }
        } else if(mode == MODE_PREVIEW) {
            if (action == ACTION_PREVIEW) {
                // Restarts the preview and clears any earlier capture.
                camera?.startPreview();
                photoBuffer = null
            }
            if (action == ACTION_CANCEL) {
                // A single-slot screen has no grid to return to, so cancelling from the preview
                // restores the saved session state. With several slots, the preview stops and the
                // grid returns.
                if (photoDataList.size == 1) {
                    logger.debug("CatchError 23 MODE_PREVIEW "+" OldState = " + session.getOldState().state+",OldSubState = "+session.getOldState().subState)
                    session.restoreState(session.getOldState().state,session.getOldState().subState)
                } else {
                    camera?.stopPreview()
                    mode = MODE_INIT
                }
            }
            if (action == ACTION_SHOOT) {
                photoBuffer = null
                camera?.let {
                    // Auto and macro focus modes run autofocus first, and onAutoFocus then takes
                    // the picture. Other focus modes take the picture directly. mode is MODE_BUSY
                    // while waiting, so button taps in between are not acted on.
                    var focusMode = camera!!.getParameters().getFocusMode()
                    logger.debug("camera.focusmode="+focusMode)
                    mode = MODE_BUSY
                    when (focusMode) {
                        Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_MACRO ->
                            camera!!.autoFocus(this@frmPhotoOsmotr)
                    else ->
                        camera!!.takePicture(null, null, this@frmPhotoOsmotr)
                    }
                }
            }

            if (action == ACTION_SHOW_PHOTO) {
                // Only sets the mode; the decoding for ACTION_SHOW_PHOTO happens in the
                // MODE_PHOTO_TAKEN branch.
                mode = MODE_PHOTO_TAKEN
            }

        } else if (mode == MODE_VIEW_PHOTO) {
            if (action == ACTION_SHOW_REVIEW) {
                // The stored bytes of the selected slot are decoded and stretched to the full
                // screen.
                val bitmap = BitmapFactory.decodeByteArray(photoDataList.get(selectedIndex).photoBytes!!, 0, photoDataList.get(selectedIndex).photoBytes!!.size)
                findViewById<ImageView>(R.id.ivVIewPhoto).setImageBitmap(Bitmap.createScaledBitmap(bitmap, longSide, shortSide, false))
            }
            if (action == ACTION_CANCEL) {
                mode = MODE_INIT
            }
            if (action == ACTION_RETAKE) {
                // Retaking goes back to a live preview for the same selectedIndex. A later accept
                // replaces that slot's photo.
                mode = MODE_PREVIEW
                camera?.startPreview();
                photoBuffer = null
            }
        }

        logger.debug("doAction finishmode="+this.mode)

        handler.post(PhotoOsmotrRunnable(this))
    }

    /**
     * The last captured JPEG. onPictureTaken writes it, and addPhotoToList and ACTION_SHOW_PHOTO
     * read it.
     */
    private var photoBuffer : ByteArray?   = null

    fun sendPhoto() {
        logger.debug("onSendPhoto called")

        // Busy until the send thread posts its result: the progress dialog shows and a second tap
        // sends nothing.
        mode = MODE_BUSY
        // The upload runs off the main thread. Its result comes back as ACTION_FINISH or
        // ACTION_SEND_FAILED, posted to the handler.
        val thread = PhotoSendThread(this)
        thread.start()
    }

    inner class PhotoSendThread(val frmPhotoOsmotr: frmPhotoOsmotr) : Thread() {
        override fun run() {
            // This second refresh while busy is the one that the single-dialog check in
            // ShowProgressHandler absorbs.
            handler.post(PhotoOsmotrRunnable(frmPhotoOsmotr))
            try {
                val result = sendPhotos(photoDataList)
                if (result) {
                    // mode must be reset to MODE_INIT before the action, because ACTION_FINISH and
                    // ACTION_SEND_FAILED are handled only in the MODE_INIT/MODE_PHOTO_TAKEN
                    // branch.
                    handler.post { frmPhotoOsmotr.mode = MODE_INIT; frmPhotoOsmotr.doAction(ACTION_FINISH) }
                } else {
                    handler.post { frmPhotoOsmotr.mode = MODE_INIT; frmPhotoOsmotr.doAction(ACTION_SEND_FAILED) }
                    // On failure, the saved session state is restored on this worker thread, while
                    // the toast is posted to the main thread.
                    session.restoreState(session.getOldState().state,session.getOldState().subState)
                }
            } catch (e: Exception) {
                handler.post { frmPhotoOsmotr.mode = MODE_INIT; frmPhotoOsmotr.doAction(ACTION_SEND_FAILED) }
                session.restoreState(session.getOldState().state,session.getOldState().subState)
            }
        }
    }

    /**
     * Announces all photo sizes first and streams the chunks only if the session accepts them.
     * finishPhotoSending with the total byte count decides the result in either case. For example,
     * sizes 30000 and 25000 give a total of 55000.
     */
    private fun sendPhotos(photoList: List<PhotoEntry>): Boolean {
        var fullSize = 0
        val sizeList = ArrayList<Int>()
        for (photoEntry in photoList) {
            sizeList.add(photoEntry.photoBytes!!.size)
            fullSize += photoEntry.photoBytes!!.size
        }

        if (session.sendPhotoSizes(sizeList)) {
            for (photoEntry in photoList) {
                // PhotoEntry does not override equals, so indexOf compares by identity and yields
                // the entry's position in the list.
                sendPhotoChunks(photoEntry.photoBytes!!, photoList.indexOf(photoEntry))
            }
        }
        return session.finishPhotoSending(fullSize)
    }

    private fun addPhotoToList() {
        logger.debug("addPhotoToList called")
        if (photoBuffer == null) {
            logger.warn("addPhotoToList - bufPhoto == null ")
        }
        photoBuffer?.let {
            logger.debug("addPhotoToList - bufPhoto =! null")
            // Argument order is height 480, width 640, so stored photos are normalized to 640x480.
            val correctedPhoto = scaleJpeg(it, 480, 640)
            // The slot gets a new PhotoRecord that keeps only the hint, so the old acceptance mark
            // and rejection reason of that slot no longer show.
            photoDataList[selectedIndex] = PhotoEntry(PhotoRecord(photoDataList[selectedIndex].photoRecord.hint,null,""), correctedPhoto)
        }
    }

    /**
     * Returns the input unchanged if it cannot be decoded or is already 640 pixels wide. Otherwise
     * it rescales each axis separately and re-encodes as JPEG at quality 70.
     */
    fun scaleJpeg(in_: ByteArray, height: Int, width: Int) : ByteArray
    {
        var bit : Bitmap?;

        bit = BitmapFactory.decodeByteArray(in_, 0, in_.size);
        if (bit == null)
        {
            logger.error("BitmapFactory.decodeByteArray failed !");
            return in_;
        }

        val w : Int
        val h : Int

        w = bit .getWidth()
        h = bit .getHeight()

        if (w == 640)
        {
            return in_;
        }

        val matrix =  Matrix();
        // Each axis has its own factor: 1280x960 scales by 0.5 and 0.5 to 640x480, while 480x640
        // scales by about 1.33 and 0.75, so it is stretched to 640x480.
        matrix.postScale(width.toFloat()/w, height.toFloat()/h);

        val scaledBitmap = Bitmap.createBitmap(bit, 0, 0, w, h, matrix, false);
        val scaledPhoto: ByteArray
        val baos = ByteArrayOutputStream();
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        scaledPhoto = baos.toByteArray();

        return scaledPhoto;
    }

    /**
     * Builds one slot per hint, in order, and fills slot i from the session's stored photo i when
     * that exists. For example, with 4 hints and 2 stored photos, slots 0 and 1 are filled and
     * slots 2 and 3 are empty.
     */
    private fun buildPhotoItems(photoHintList: List<PhotoRecord>): MutableList<PhotoEntry> {

        val photoBytesList = session.photoList;

        var photoItems = ArrayList<PhotoEntry>()

        for (i in 0..photoHintList.size - 1) {
            var photoBytes: ByteArray? = null;
            if (photoBytesList.size > i)
                photoBytes = photoBytesList.get(i)
            val photoEntry = PhotoEntry(photoHintList.get(i), photoBytes)
            photoItems.add(photoEntry)
        }

        return photoItems
    }

    /**
     * Both handlers are created while the activity is constructed on the main thread, so their
     * messages are handled there.
     */
    private val showProgressHandler = ShowProgressHandler(this);
    private val stopHandler = HideProgressHandler(this)
    /**
     * Posted after each full chunk. It shows sendOffset over the size of the photo at
     * selectedIndex, both in whole KB; for example, 10240 of 30720 bytes shows 10KB/30KB.
     */
    private inner class PhotoProgressRunnableA(private var frmPhotoOsmotr1: frmPhotoOsmotr) : Runnable {
        private var reference = WeakReference(frmPhotoOsmotr1)
        override fun run() {
            val activity = reference.get();
            if (activity == null) return
            if (activity.progressDialog != null && activity.progressDialog!!.isShowing()) {
                activity.progressDialog!!.setMessage((sendOffset/1024).toString() + "KB" + "/" + activity.photoDataList.get(activity.selectedIndex).photoBytes!!.size/1024 + "KB")
            }
        }
    }

    /**
     * Posted after the final chunk of a photo, with the same message format as
     * PhotoProgressRunnableA.
     */
    private inner class PhotoProgressRunnableB(private var frmPhotoOsmotr1: frmPhotoOsmotr) : Runnable {
        private var reference = WeakReference(frmPhotoOsmotr1)
        override fun run() {
            val activity = reference.get();
            if (activity == null) return
            if (activity.progressDialog != null && activity.progressDialog!!.isShowing()) {
                activity.progressDialog!!.setMessage((sendOffset/1024).toString() + "KB" + "/" + (activity.photoDataList.get(activity.selectedIndex).photoBytes!!.size/1024) + "KB")
            }
        }
    }


    private inner class PhotoOsmotrRunnable(private var frmPhotoOsmotr1: frmPhotoOsmotr) : Runnable{
        private var reference = WeakReference(frmPhotoOsmotr1)

        /**
         * Hides the dialog and refreshes the views for MODE_INIT, MODE_PREVIEW, MODE_PHOTO_TAKEN
         * and MODE_VIEW_PHOTO, shows the dialog for MODE_BUSY, and does nothing for other modes.
         */
        override fun run() {
            var activity = reference.get();
            if (activity == null) return
            if (activity.mode == MODE_INIT) {
                activity.stopHandler.sendEmptyMessage(0);
                activity.updateViewsForMode();
            } else if (activity.mode == MODE_PREVIEW) {
                activity.stopHandler.sendEmptyMessage(0);
                activity.updateViewsForMode();
            } else if (activity.mode == MODE_PHOTO_TAKEN) {
                activity.stopHandler.sendEmptyMessage(0);
                activity.updateViewsForMode();
            } else if (activity.mode == MODE_BUSY) {
                activity.showProgressHandler.sendEmptyMessage(0);
            } else if (activity.mode == MODE_VIEW_PHOTO) {
                activity.stopHandler.sendEmptyMessage(0);
                activity.updateViewsForMode();
            }
            activity = null
        }
    }

    // sends the photo to the session in chunks of 5120 bytes
    private fun sendPhotoChunks(photoData : ByteArray, photoNumber : Int) {
        // The chunk number starts at 1 for the first chunk sent, and sendOffset tracks the byte
        // being copied for the progress runnables. An empty photo sends nothing.
        var chunkBuffer = ByteArray(0)
        var chunkIndex = 0
        var chunkNumber = 0
        val photoSize = photoData.size

        for (i in 0 until photoSize) {
            sendOffset = i
            // A new buffer starts at the first byte and whenever the current one holds 5120 bytes,
            // and a full buffer is sent first. For 12000 bytes, that gives chunks of 5120, 5120
            // and 1760 bytes, numbered 1 to 3.
            if (chunkIndex == 0 || chunkIndex == 5120) {
                if (chunkBuffer.size > 0) {
                    ++chunkNumber
                    session.sendPhotoChunk(chunkBuffer, chunkNumber, photoNumber)
                    handler.post(PhotoProgressRunnableA(this))
                }
                val remaining = photoSize - i
                // The last buffer is sized to the bytes that are left, so it is never padded.
                chunkBuffer = if (remaining > 5120) ByteArray(5120) else ByteArray(remaining)
                chunkIndex = 0
            }
            chunkBuffer[chunkIndex++] = photoData[i]
        }
        // The loop sends a buffer only when the next one starts, so the last buffer, full or
        // partial, is always sent here.
        if (chunkBuffer.size > 0) {
            session.sendPhotoChunk(chunkBuffer, ++chunkNumber, photoNumber)
            handler.post(PhotoProgressRunnableB(this))
        }
    }

    /**
     * Modes and actions are plain ints compared in doAction, updateViewsForMode and
     * PhotoOsmotrRunnable; the modes are distinct values, and so are the actions.
     */
    companion object {
        private val MODE_INIT = 0
        private val MODE_PREVIEW = 1
        private val MODE_FOCUSING = 2
        private val MODE_PHOTO_TAKEN = 3
        private val MODE_REVIEW = 4
        private val MODE_VIEW_PHOTO = 5
        private val MODE_BUSY = 6

        private val ACTION_PREVIEW = 1
        private val ACTION_CANCEL = 2
        private val ACTION_SHOOT = 3
        private val ACTION_SHOW_PHOTO = 4
        private val ACTION_SEND = 5
        private val ACTION_FINISH = 6
        private val ACTION_ACCEPT = 7
        private val ACTION_SEND_FAILED = 8
        private val ACTION_SHOW_REVIEW = 9
        private val ACTION_RETAKE = 10
    }

 }
