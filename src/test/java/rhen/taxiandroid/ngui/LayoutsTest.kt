/*
 * Inflates each layout in the table into a FrameLayout under DayTheme and checks every listed id
 * against R.id by reflection. frmprefs is checked separately, through a PreferenceActivity, by
 * preference key. Every problem goes into one list and the single assertion at the end reports
 * them all. A layout in R.layout that is absent from the table, other than frmprefs, is also a
 * failure.
 */
package rhen.taxiandroid.ngui

import android.preference.PreferenceActivity
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import lime.taxi.driver.id175.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Issue 3: each layout inflates and holds every id the code looks up in it, as the type the code casts it to. */
@RunWith(RobolectricTestRunner::class)
class LayoutsTest {
    /**
     * A bare PreferenceActivity that Robolectric can build, so the preference resource has an
     * activity to load into.
     */
    class PrefsHost : PreferenceActivity()
    /**
     * The prefix lets the table name app view classes, as in "$ngui.StoyanBox".
     */
    private val ngui = "rhen.taxiandroid.ngui"
    // layout to "Type id id; Type id …" (from findViewById/casts/synthetic properties; root = the inflated root itself)
    private val layouts = mapOf(
        R.layout.checkbox_widget to "CheckBox checkBox; TextView tvRemark",
        R.layout.custom_spinner_dropdown_item to "TextView root",
        R.layout.dialogchooser to "ListView listView; CheckBox checkBox; Button btnAsk",
        R.layout.example_photo_dialog to "ImageView ivExamplePhoto; TextView tvDialogHead",
        R.layout.frmabout to "",
        R.layout.frmauth to "EditText edPinCode; Spinner spAuto spDriver; TextView tvAutoName tvDriversName tvPicodeError tvAutoNotChoose tvDriverNotChoose; LinearLayout llPinCode",
        R.layout.frmbaselistorder to "GridView gridViewList; TextView tvNoOrder tvStoyanName; Button btnRefresh",
        R.layout.frmchooseaddress to "LinearLayout llDefault; GridView lvAddress; Button btnDefault btnCansel",
        R.layout.frmconfirmation to "TextView tvConfirm tvFineInfo; Button btnConfirm",
        R.layout.frmconfirmationalarm to "TextView tvConfirm; Button btnConfirm",
        R.layout.frmconnecting to "TextView tvConnection",
        R.layout.frmfcmmessage to "WebView webView; LinearLayout llText; TextView tvTitle tvBody",
        R.layout.frmfreeorderlist to "TextView tvStoyanName tvNoOrder; GridView gridViewList",
        R.layout.frmgpsmeter to "Button btnLeft btnRight btnWaiting; View btnGpsPointAdd btnStartInWaitMode btnFiscal llBtnThirdRow llBtnFourthRow tvPause llTariff; TextView tvTotalCost tvCostFullStr tvDistance tvTotalTime tvTarifMove tvTarifName; ImageView imgLogo; ViewGroup parentLayout",
        R.layout.frmgpsmetermenu to "Button btnMeetOrder btnCancelOrder btnLate",
        R.layout.frmhistory to "",
        R.layout.frminputtext to "EditText edEkip edMessageText; RadioButton rbDisp rbEkip",
        R.layout.frmlicenseinfo to "WebView webView; Button btnReject btnOk",
        R.layout.frmmainmenu to "GridView gridViewList",
        R.layout.frmmessage to "SeekBar sbProgress; TextView tvCaption tvMessage; Button btnExit",
        R.layout.frmmessagehistory to "View btnChoose llParent tvHead; GridView gridViewList; TextView tvWarn",
        R.layout.frmmessagelist to "GridView gridViewList; TextView tvWarn",
        R.layout.frmminutelist to "LinearLayout llMinuteButtons; TextView tvPredvar",
        R.layout.frmnews to "WebView webNews; CheckBox cbViewed; View llCheckBoxViewed",
        R.layout.frmopensmena to "TextView textView1",
        R.layout.frmorderaccept to "LinearLayout parentLayout llData llOrderCost; Button btnLeft; TextView tvComments tvFrom tvTo tvCategory tvClient tvStatus tvOtherRegionName tvRating tvRatingCnt tvOrderCost tvTimer; ImageView imgRating2",
        R.layout.frmorderacceptmenu to "Button btnCall btnLate btnCancelOrder btnToAddress",
        R.layout.frmorderhistory to "LinearLayout llData; TextView tvClient tvComments tvTo tvFrom tvCategory tvStatus tvRating tvRatingCnt tvTimer; ImageView imgRating2",
        R.layout.frmorderpredlag to "Button btnCansel; LinearLayout llData llOrderCost; TextView tvFineInfo tvClient tvComments tvTo tvFrom tvCategory tvEndTime tvOtherRegionName tvRating tvRatingCnt tvOrderCost tvTimer; ImageView imgRating2",
        R.layout.frmphotoosmotr to "SurfaceView preview; GridView gridView; TextView tvHint tvRejectionReason; Button btnSwitchCamera btnFlash btnShot btnExit; ImageView ivVIewPhoto; LinearLayout llCameraSettings llFooter",
        R.layout.frmrating to "",
        R.layout.frmregister to "TextView tvStep; Button btnNext btnCancel; LinearLayout llViewHolder llButtons; ScrollView scrollView",
        R.layout.frmregisterphotoviewer to "View btnCancel; $ngui.register.TouchImageView touchImageView",
        R.layout.frmregistrinfo to "View btnChange btnCancel scrollView llRejected; TextView tvStatus tvRejectedInfo tvDate",
        R.layout.frmreservorderconfirm to "TextView tvOrder",
        R.layout.frmreservorderpredlag to "TextView tvTitle tvFineInfo tvClient tvComments tvTo tvFrom tvCategory tvTime tvOtherRegionName tvRating tvRatingCnt tvOrderCost tvTimer; Button btnAccept btnCansel; LinearLayout llData llOrderCost; ImageView imgRating2",
        R.layout.frmruntimepermission to "LinearLayout llRequestInfoList; Button btnCancel btnRequest",
        R.layout.frmstateclient to "LinearLayout linearLayout1 linearLayout3; TextView tvStateClient; ScrollView scrollView; Button btnStateClient btnPhotoosmotr btnChangeTariff btnPayByCard btnCansel",
        R.layout.frmstoyanlist to "GridView gridView1; LinearLayout parentLayout",
        R.layout.frmstoyanmenu to "TextView tvStoyanName; Button btnCheck btnCheckFinish",
        R.layout.frmtemp to "",
        R.layout.frmtomainform to "",
        R.layout.geoappitem to "ImageView img; TextView textView",
        R.layout.input_autovin_widget to "EditText edVin; TextView tvRemark",
        R.layout.input_email_widget to "TextView tvHead tvRemark; EditText edEmail",
        R.layout.input_pasport_data_widget to "TextView tvHead tvRemark; EditText edSeries edNumber",
        R.layout.input_phone_number_widget to "TextView tvHead tvRemark; EditText edInput",
        R.layout.input_vehicle_num_widget to "TextView tvHead tvRemark; EditText edAutoNum",
        R.layout.input_widget to "TextView tvName tvRemark; EditText edInput",
        R.layout.load_photo_widget to "ImageView ivImage ivImageFrame ivExample ivClear ivAdd; LinearLayout llExample; TextView tvExampleHead tvRemark; FrameLayout flPhotoData",
        R.layout.main to "TextView tvVersion tvConnectError tvPozivnoyError tvPasswordError tvPozivnoy; LinearLayout llPassword; CheckBox cbKnowPassword; EditText edPozyvnoi edPassword; Button btnRegister; View llAuthData llPozivnoy",
        R.layout.mainmenurec to "Button btn1 btn2",
        R.layout.message_item_left to "TextView tvHead tvMessage tvDate; LinearLayout llBody",
        R.layout.message_item_right to "TextView tvHead tvMessage tvDate; LinearLayout llBody",
        R.layout.ordergrid to "TextView tvCategory tvFrom tvTo tvCost; ImageView imgRating; LinearLayout llImage",
        R.layout.permission_info_item to "TextView tvHint; ImageView ivCheck",
        R.layout.photoosmotrgrid to "ImageView ivPreview ivAdd ivAccepted; TextView tvHint",
        R.layout.radiobutton_dialog to "RadioGroup radio_group",
        R.layout.select_widget to "TextView tvName tvRemark; Spinner spinner",
        R.layout.statusbar to "RelativeLayout rlPredvar; LinearLayout llRating; ImageView imgSatellite imgConnect imgBattary imgPredvar; TextView tvSatCount tvTime tvPredvarCnt tvTopRating",
        R.layout.stoyangrid to "$ngui.StoyanBox stoyanbox",
    )

    /**
     * Dotted names are used as they are; other names are tried under each package in order, and
     * the first class that loads wins. Example: "View" is not found as android.widget.View but
     * loads as android.view.View, and "WebView" reaches android.webkit.WebView. When nothing
     * loads, the ClassNotFoundException is raised outside check's try, so it ends the test instead
     * of joining the list.
     */
    private fun type(name: String, pkgs: List<String>): Class<*> =
        pkgs.map { if ('.' in name) name else "$it.$name" }.firstNotNullOfOrNull { runCatching { Class.forName(it) }.getOrNull() }
            ?: throw ClassNotFoundException(name)

    /**
     * Example: "TextView a b; Button c" gives the groups [TextView, a, b] and [Button, c], so
     * three ids are looked up. An empty spec gives one group with an empty first word, which is
     * filtered out, so that layout is only inflated.
     */
    private fun check(fails: MutableList<String>, where: String, spec: String, find: (String) -> Any?, pkgs: List<String>) {
        for (group in spec.split(';').map { it.trim().split(' ') }.filter { it[0] != "" })
            for (id in group.drop(1)) {
                // An exception from find, such as a missing field on R.id, is recorded for that
                // id, and the loop moves on to the next id.
                val v = try { find(id) } catch (e: Exception) { fails += "$where: $id: $e"; continue }
                if (v == null) fails += "$where: $id not found"
                else if (!type(group[0], pkgs).isInstance(v)) fails += "$where: $id is ${v.javaClass.name}, code wants ${group[0]}"
            }
    }

    @Test
    fun layoutsHoldTheIdsTheCodeLooksUp() {
        val app = RuntimeEnvironment.getApplication()
        val ctx = ContextThemeWrapper(app, R.style.DayTheme)
        val fails = mutableListOf<String>()
        // Takes every int in R.layout, then removes the table keys and frmprefs; any layout left
        // over is reported by its entry name.
        val untested = R.layout::class.java.fields.map { it.getInt(null) } - layouts.keys - R.layout.frmprefs
        if (untested.isNotEmpty()) fails += "layouts not in the table: " + untested.map { app.resources.getResourceEntryName(it) }
        val views = listOf("android.widget", "android.view", "android.webkit")
        for ((layout, spec) in layouts) {
            val name = app.resources.getResourceEntryName(layout)
            // Each layout gets a fresh parent and is attached to it, so parent.getChildAt(0) is
            // the inflated root used for "root". A failed inflate is recorded and that layout's id
            // checks are skipped.
            val parent = FrameLayout(ctx)
            try { LayoutInflater.from(ctx).inflate(layout, parent, true) } catch (e: Exception) { fails += "$name: inflate: $e"; continue }
            // "root" is the inflated root. Any other id is read from R.id by reflection and
            // searched for in the whole tree under parent.
            check(fails, name, spec, { if (it == "root") parent.getChildAt(0) else parent.findViewById<View>(R.id::class.java.getField(it).getInt(null)) }, views)
        }
        // frmprefs is a PreferenceScreen: load it as frmPrefs does and look its keys up
        val prefs = Robolectric.buildActivity(PrefsHost::class.java).create().get()
        // The preference XML is stored under R.layout, so it is loaded from there.
        prefs.addPreferencesFromResource(R.layout.frmprefs)
        // Some preference keys come from string resources, so the spec carries their resolved
        // values; the other keys are written literally.
        val s = { id: Int -> app.getString(id) }
        check(fails, "frmprefs", "ListPreference ${s(R.string.pref_orient)}; $ngui.IconPreference iconpref_mapapp; PreferenceScreen pref_connect; " +
            "EditTextPreference pref_server1 pref_port1 pref_server2 pref_port2 pref_portupd pref_password_connect pref_colCount pref_rowCount; " +
            "CheckBoxPreference ${s(R.string.pref_notSaveEkip)}; Preference ${s(R.string.pref_autch_сlose)}", { prefs.findPreference(it) }, listOf("android.preference"))
        // The message gives the failure count, then one failure per line; the test passes only
        // when the list is empty.
        assertTrue(fails.joinToString("\n", "${fails.size} failures:\n"), fails.isEmpty())
    }
}
