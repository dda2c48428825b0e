/*
 * Shows the client state that session reports and offers the action for it, unless the screen was
 * started in incompatible-app mode. onCreate takes one snapshot of session.clientState.
 * updateStateView turns its state code into button labels, icons and visibility, then sizes the
 * scroll view to fit the message. Clicks on the main button switch on the same code: they call
 * session directly, open frmNews, or open frmConfirmation for a result. Those results come back to
 * onActivityResult, keyed by the request codes in the companion object. When the starting intent
 * has extras, the view and the main button ignore the state and open the system details page for
 * another app.
 */
package rhen.taxiandroid.ngui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import lime.taxi.driver.id175.R

import rhen.taxiandroid.comm.CommException
import rhen.taxiandroid.protocol.PacketClientStateChangedRequest

/**
 * Shows the client state from session and offers the matching action. If the starting intent
 * carries any extras, the screen instead reports an incompatible app and its button opens that
 * app's settings page.
 */
class frmStateClient : BaseActivity() {

    /**
     * Assigned only in onCreate, before updateStateView reads it. Nothing here refreshes it, so
     * every later view or click decision uses the state as it was when the screen was created.
     */
    private lateinit var stateClient: PacketClientStateChangedRequest
    private var currentState = 0
    /**
     * Set whenever the starting intent has any extras bundle, even one without pkgname or appname.
     * While true, the state code plays no part in the view or in the main button.
     */
    private var showIncompatibleApp = false
    private var settingsOpened = false
    /**
     * Stay empty if the extras lack the matching keys; openAppDetails then gets an empty package
     * name.
     */
    private var pkgName = ""
    private var appName = ""

    /**
     * On GINGERBREAD (API 9) and later it uses the details-settings action with a package URI,
     * e.g. "com.example" gives "package:com.example". Older systems address the settings app's
     * InstalledAppDetails class directly and pass the package as an extra.
     */
    private fun openAppDetails(context: Context, packageName: String) {
        val intent = Intent()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts(packageScheme, packageName, null)
        } else {
            // FROYO (API 8) exactly reads the key "pkg"; anything older reads the
            // ApplicationPkgName key.
            val extra = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) pkgExtra else appPkgNameExtra
            intent.action = "android.intent.action.VIEW"
            intent.setClassName(settingsPackage, installedAppDetailsClass)
            intent.putExtra(extra, packageName)
        }
        context.startActivity(intent)
        // Set only after startActivity returns; onWindowFocusChanged clears it when focus comes
        // back.
        settingsOpened = true
    }

    /**
     * Returns display height minus the measured heights of both header layouts, e.g. 800 - 120 -
     * 200 = 480 px left for the message scroll view.
     */
    private fun getAvailableScrollHeight(): Int {
        val ll = findViewById<LinearLayout>(ViewIds.linearLayout1)
        // Measured by hand because during onCreate no layout pass has run yet, and measuredHeight
        // would still be 0.
        ll.measure(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val ll2 = findViewById<LinearLayout>(ViewIds.linearLayout3)
        ll2.measure(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val display = windowManager.defaultDisplay
        val displayHeight = display.height
        val header1Height = findViewById<LinearLayout>(ViewIds.linearLayout1).measuredHeight
        val header2Height = findViewById<LinearLayout>(ViewIds.linearLayout3).measuredHeight
        return displayHeight - header1Height - header2Height
    }

    /*
	 * This method reflects state menu items according to current taxometer
	 * state
	 */
    private fun updateStateView() {
        // The main button is reused as the settings button, and the photo and tariff buttons are
        // hidden. Pay-by-card keeps the visibility onCreate gave it.
        if (showIncompatibleApp) {
            val errView = findViewById<TextView>(ViewIds.tvStateClient)
            errView.text = "Ошибка при запуске программы. Обнаружено несовместимое приложение '"+appName+"'."
            val settingsBtn = findViewById<Button>(ViewIds.btnStateClient)
            settingsBtn.text = "Настройка"
            settingsBtn.visibility = Button.VISIBLE
            val ptbtn = findViewById<Button>(ViewIds.btnPhotoosmotr)
            ptbtn.visibility = Button.GONE
            val rpbtn = findViewById<Button>(ViewIds.btnChangeTariff)
            rpbtn.visibility = Button.GONE
        } else {
            val tvSC = findViewById<TextView>(ViewIds.tvStateClient)
            tvSC.text = stateClient.message
            // Codes not listed here change only the message text, so the buttons keep their layout
            // defaults.
            when (stateClient.state) {
                // finish() does not return early, so resizeScrollView below still runs for state
                // 0.
                0 -> finish()
                1 -> {
                    val ptbtn = findViewById<Button>(ViewIds.btnPhotoosmotr)
                    ptbtn.visibility = Button.VISIBLE
                    val rpbtn = findViewById<Button>(ViewIds.btnChangeTariff)
                    rpbtn.visibility = Button.VISIBLE
                    val smbtn = findViewById<Button>(ViewIds.btnStateClient)
                    smbtn.visibility = Button.VISIBLE
                    // State 1 puts the icon above the text; states 5, 11, 15/151 and 17 put it on
                    // the left.
                    smbtn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.accept), null, null)
                    smbtn.text = "Открыть смену"
                }
                // Hides all four action buttons, so only the message and whatever the layout keeps
                // remain.
                4 -> {
                    val ptbtn = findViewById<Button>(ViewIds.btnPhotoosmotr)
                    ptbtn.visibility = Button.GONE
                    val rpbtn = findViewById<Button>(ViewIds.btnChangeTariff)
                    rpbtn.visibility = Button.GONE
                    val smbtn = findViewById<Button>(ViewIds.btnStateClient)
                    smbtn.visibility = Button.GONE
                    val pbtcbbtn = findViewById<Button>(ViewIds.btnPayByCard)
                    pbtcbbtn.visibility = Button.GONE
                }
                3 -> {
                    val ptbtn = findViewById<Button>(ViewIds.btnPhotoosmotr)
                    ptbtn.visibility = Button.VISIBLE
                    val rpbtn = findViewById<Button>(ViewIds.btnChangeTariff)
                    rpbtn.visibility = Button.VISIBLE
                    val smbtn = findViewById<Button>(ViewIds.btnStateClient)
                    smbtn.visibility = Button.GONE
                }
                // The photo button is first made visible, then kept only if there is a delay note,
                // which replaces its label. An empty note hides it. In this state its click asks
                // for a delay instead of opening the inspection.
                2 -> {
                    val ptbtn = findViewById<Button>(ViewIds.btnPhotoosmotr)
                    ptbtn.visibility = Button.VISIBLE
                    val rpbtn = findViewById<Button>(ViewIds.btnChangeTariff)
                    rpbtn.visibility = Button.VISIBLE
                    val smbtn = findViewById<Button>(ViewIds.btnStateClient)
                    smbtn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.shoot), null, null)
                    smbtn.text = "Пройти фотоосмотр"
                    smbtn.visibility = Button.VISIBLE
                    if ("" != stateClient.photoDelayNote) {
                        ptbtn.visibility = Button.VISIBLE
                        ptbtn.text = stateClient.photoDelayNote
                    } else
                        ptbtn.visibility = Button.GONE
                }
                5 -> {
                    val smbtn5 = findViewById<Button>(ViewIds.btnStateClient)
                    smbtn5.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.accept), null, null, null)
                    smbtn5.text = "Обещанный платёж"
                    smbtn5.visibility = Button.VISIBLE
                    val ptbtn5 = findViewById<Button>(ViewIds.btnPhotoosmotr)
                    ptbtn5.visibility = Button.VISIBLE
                    val rpbtn5 = findViewById<Button>(ViewIds.btnChangeTariff)
                    rpbtn5.visibility = Button.VISIBLE
                }
                11 -> {
                    val smbtn11 = findViewById<Button>(ViewIds.btnStateClient)
                    smbtn11.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.prev_32x8), null, null, null)
                    smbtn11.text = "Закрыть"
                    smbtn11.visibility = Button.VISIBLE
                    val ptbtn11 = findViewById<Button>(ViewIds.btnPhotoosmotr)
                    ptbtn11.visibility = Button.GONE
                    val rpbtn11 = findViewById<Button>(ViewIds.btnChangeTariff)
                    rpbtn11.visibility = Button.GONE
                    val ctcbtn = findViewById<Button>(ViewIds.btnCansel)
                    ctcbtn.visibility = Button.GONE
                }
                // Both codes look the same, but the click differs: 15 resets the taxometer state
                // and 151 closes the client state.
                15, 151 -> {
                    val smbtn3 = findViewById<Button>(ViewIds.btnStateClient)
                    smbtn3.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.prev_32x8), null, null, null)
                    smbtn3.text = "Закрыть"
                    smbtn3.visibility = Button.VISIBLE
                    val ptbtn3 = findViewById<Button>(ViewIds.btnPhotoosmotr)
                    ptbtn3.visibility = Button.GONE
                    val rpbtn3 = findViewById<Button>(ViewIds.btnChangeTariff)
                    rpbtn3.visibility = Button.GONE
                    val ctcbtn3 = findViewById<Button>(ViewIds.btnCansel)
                    ctcbtn3.visibility = Button.GONE
                }
                17 -> {
                    val smbtn7 = findViewById<Button>(ViewIds.btnStateClient)
                    smbtn7.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.accept), null, null, null)
                    smbtn7.text = "Подтвердить номер телефона"
                    smbtn7.visibility = Button.VISIBLE
                    val ptbtn7 = findViewById<Button>(ViewIds.btnPhotoosmotr)
                    ptbtn7.visibility = Button.GONE
                    val rpbtn7 = findViewById<Button>(ViewIds.btnChangeTariff)
                    rpbtn7.visibility = Button.GONE
                    val ppbcbtn7 = findViewById<Button>(ViewIds.btnPayByCard)
                    ppbcbtn7.visibility = Button.GONE
                }
            }
        }
        // Runs after the text is set, because the scroll view height depends on the message's
        // measured height.
        resizeScrollView()
    }

    // prohibit back button
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed, so the screen closes only through the exit button or a code path that
        // calls finish. Other keys go to the default handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK) true else super.onKeyDown(keyCode, event)
    }

    /*
	 * When change order state then tvMessage change height this method set
	 * scrollview height
	 */
    private fun resizeScrollView() {
        val display = windowManager.defaultDisplay
        // Width at most the display width and height unconstrained, so measuredHeight is the
        // text's full wrapped height.
        val tvmw = View.MeasureSpec.makeMeasureSpec(display.width, View.MeasureSpec.AT_MOST)
        val tvmh = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        findViewById<TextView>(ViewIds.tvStateClient).measure(tvmw, tvmh)
        val scrollView1 = findViewById<ScrollView>(ViewIds.scrollView)
        val tvm = findViewById<TextView>(ViewIds.tvStateClient)
        val tvmHeight = tvm.measuredHeight
        val scrollViewHeight = getAvailableScrollHeight()
        // Caps the scroll view at the space left, e.g. text 300 px with 480 available gives 300;
        // text 900 px gives 480 and the rest scrolls.
        val sch = Math.min(tvmHeight, scrollViewHeight)
        scrollView1.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, sch)
    }

    /*
	 * This method make action according to current taxometer state
	 * 
	 * @param view
	 */
    fun onClickBtnStateClient(@Suppress("UNUSED_PARAMETER") view: View) {
        // pkgName comes from the starting intent's extras.
        if (showIncompatibleApp) {
            openAppDetails(this, pkgName)
        } else {

            // Codes 0, 3, 4 and any unlisted code do nothing.
            when (stateClient.state) {
                0 -> Unit
                1 ->
                    session.login(true)

                3 -> Unit
                4 -> Unit
                // Literal backslash-n pairs in the server message become real line breaks.
                // isSuccessful is passed as visiblebtn. The answer returns to onActivityResult as
                // requestPhoto.
                2 -> {
                    // No reply (null) shows a message and opens nothing.
                    val pPhotoosmotrInfo = session.requestPhotoOsmotrInfo() ?: return session.showShortMessage("Ошибка", "Нет ответа от сервера")
                    val i = Intent(this, frmConfirmation::class.java)
                        .putExtra("namebutton", "Фотоосмотр")
                        .putExtra("text", pPhotoosmotrInfo.message.replace("\\n", "\n"))
                        .putExtra("iconid", R.drawable.shoot)
                        .putExtra("visiblebtn", pPhotoosmotrInfo.isSuccessful)
                    startActivityForResult(i, requestPhoto)
                }

                11 ->
                    // Close order
                    session.resetTaxometerState()

                // Same pattern for the credit offer; an OK result leads to session.requestCredit
                // in onActivityResult.
                5 -> {
                    val pClientStateAddInfoCredit = session.requestClientStateAddInfoCredit() ?: return session.showShortMessage("Ошибка", "Нет ответа от сервера")
                    val i1 = Intent(this, frmConfirmation::class.java)
                        .putExtra("namebutton", "Взять")
                        .putExtra("text", pClientStateAddInfoCredit.message.replace("\\n", "\n"))
                        .putExtra("iconid", R.drawable.accept)
                        .putExtra("visiblebtn", pClientStateAddInfoCredit.isSuccessful)
                    startActivityForResult(i1, requestCredit)
                }

                15 ->
                    // Close order
                    session.resetTaxometerState()

                151 ->
                    session.closeClientState()

                // Opens frmNews with showtype 6 and expects no result.
                17 -> {
                    val i2 = Intent(this, frmNews::class.java)
                        .putExtra("showtype", 6)
                    startActivity(i2)
                }
            }
        }
    }

    /*
	 * Change tariff button click listener
	 * 
	 * @param view
	 */
    fun onClickBtnChangeTariff(@Suppress("UNUSED_PARAMETER") view: View) {
        // showtype 1 selects what frmNews shows for this button.
        val i = Intent(this, frmNews::class.java).putExtra("showtype", 1)
        startActivity(i)
    }

    /*
	 * Photoosmotr button click listener
	 * 
	 * @param view
	 */
    fun onClickBtnPhotoosmotr(@Suppress("UNUSED_PARAMETER") view: View) {
        // In state 2 this button requests a delay. A reply that failed shows its message, a null
        // reply shows nothing, and a CommException shows a send-error message.
        if (stateClient.state == 2)
            try {
                val pRet = session.requestDelayPhotoosmotr(true)
                if (pRet != null && !pRet.isSuccessful)
                    session.showLongMessage("Сообщение", pRet.message)
            } catch (e: CommException) {
                e.printStackTrace()
                session.showShortMessage("Ошибка", "Ошибка при отправке сообщения!")
            }

        else {
            // No reply shows a message here too.
            val pPhotoosmotrInfo = session.requestPhotoOsmotrInfo() ?: return session.showShortMessage("Ошибка", "Нет ответа от сервера")
            val i = Intent(this, frmConfirmation::class.java)
                .putExtra("namebutton", "Фотоосмотр")
                .putExtra("text", pPhotoosmotrInfo.message.replace("\\n", "\n"))
                .putExtra("iconid", R.drawable.shoot)
                .putExtra("visiblebtn", pPhotoosmotrInfo.isSuccessful)
            startActivityForResult(i, requestPhoto)
        }
    }

    /**
     * The order matters: the layout must be set before any findViewById, and both the extras check
     * and stateClient must be ready before updateStateView runs.
     */
    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        setContentView(R.layout.frmstateclient)
        showIncompatibleApp = false
        val args = intent.extras
        if (args != null) {
            pkgName = args.getString("pkgname") ?: ""
            appName = args.getString("appname") ?: ""
            showIncompatibleApp = true
        }
        // Decided once at creation; states 4 and 17 may still hide it in updateStateView.
        if (prefs.isPayByCardEnabled)
            findViewById<Button>(ViewIds.btnPayByCard).visibility = Button.VISIBLE
        else
            findViewById<Button>(ViewIds.btnPayByCard).visibility = Button.GONE
        stateClient = session.clientState
        currentState = stateClient.state
        updateStateView()
    }

    /*
	 * Payment by card button click listener
	 * 
	 * @param view
	 */
    fun onClickBtnPayByCard(@Suppress("UNUSED_PARAMETER") view: View) {
        // The preference is checked again on click; showtype 3 selects the card-payment content in
        // frmNews.
        if (prefs.isPayByCardEnabled) {
            val i = Intent(this, frmNews::class.java)
                .putExtra("showtype", 3)
            startActivity(i)
        }

    }

    /*
	 * Exit button click listener
	 * 
	 * @param view
	 */
    fun onClickBtnExit(@Suppress("UNUSED_PARAMETER") view: View) {
        // Disconnects with false, shows a long toast, then closes the screen.
        session.disconnect(false)
        Toast.makeText(this, "ВЫХОД", Toast.LENGTH_LONG).show()
        finish()
    }

    /*
	 * Datareceivers action handler
	 * 
	 * @param requestCode @param resultCode @param data
	 */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The three checks are independent ifs. A confirmed photo inspection opens frmPhotoOsmotr
        // and closes this screen.
        if (resultCode == Activity.RESULT_OK && requestCode == requestPhoto) {
            val i = Intent(this, frmPhotoOsmotr::class.java)
            startActivity(i)
            finish()
        }

        // The credit reply's message replaces the state text in place; no reply shows a message.
        if (resultCode == Activity.RESULT_OK && requestCode == requestCredit) {
            // A CommException shows its message, or a fallback if it has none, and returns early.
            // Otherwise the reply's message replaces the state text.
            val pRet1 = try { session.requestCredit() } catch (e: CommException) { return session.showShortMessage("Ошибка", e.message ?: "Ошибка связи") }
            val tvSC2 = findViewById<TextView>(ViewIds.tvStateClient)
            tvSC2.text = pRet1.message
        }
        if (resultCode == Activity.RESULT_OK && requestCode == requestTariff) {
            // The rate defaults to 0 if the extra is missing. The order is rated first, then the
            // taxometer state is reset.
            val rate = data!!.getIntExtra("rate", 0)
            session.rateOrder(stateClient.orderRecord.idx, rate)
            session.resetTaxometerState()
        }

    }

    /**
     * Calls when application application gets or loses focus,
     * also will be called if current Activity is visible and user press HOME button
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Clears the flag once focus returns, such as after coming back from the settings page.
        if (hasFocus && settingsOpened)
            settingsOpened = false
    }

    companion object {
        /**
         * Request codes that tell the three result sources apart in onActivityResult; each must be
         * distinct.
         */
        private val requestPhoto = 1
        private val requestCredit = 2
        private val requestTariff = 3
        private const val packageScheme = "package"
        /**
         * Settings extra keys and class used only on systems older than GINGERBREAD.
         */
        private const val appPkgNameExtra = "com.android.settings.ApplicationPkgName"
        private const val pkgExtra = "pkg"
        private const val settingsPackage = "com.android.settings"
        private const val installedAppDetailsClass = "com.android.settings.InstalledAppDetails"
    }
}
