/*
 * Runs the driver authorization screen: the user picks a vehicle and a driver from the session
 * lists, enters a PIN if that driver needs one, and authorization then runs on a background
 * thread. onCreate attaches the PIN watcher, builds the vehicle and driver views, then
 * handleIntentExtras restores the last selection and reacts to the return code of a previous
 * attempt. Each list is shown as a spinner when it has several entries and as a plain label when
 * it has one. Spinner position 0 is always the "--Выберите--" placeholder, so a session list index
 * i sits at spinner position i + 1, and reading a selection subtracts 1. onbtnClickOk validates
 * the choices, shows the progress dialog and starts AuthRunnable; buildAuthResult turns the
 * current selection into an AuthResult.
 */
package rhen.taxiandroid.ngui

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import lime.taxi.driver.id175.R

import rhen.taxiandroid.protocol.DriverInfo
import rhen.taxiandroid.protocol.VehicleInfo

class frmAuth : BaseActivity() {

    companion object AuthMessages {
        // Результат авторизации
        val successCode = 1

        /**
         * Extras key that handleIntentExtras reads the previous attempt's return code from; a
         * missing key reads as 0.
         */
        val retCodeKey = "retcode"

        // Сообщения для всплывающих окон
        private val wrongCredentialsMessage = "Неверный позывной или пароль!"
        private val wrongPinMessage = "Неверный пин-код водителя!"
        private val chooseDriverOrCarMessage = "Необходимо выбрать водителя или автомобиль!"
        private val connectionErrorMessage = "Ошибка связи!"

        /**
         * Maps return codes 2 to 5 to toast texts; any other code, including successCode 1 and the
         * default 0, yields null, so no toast is shown.
         */
        fun getMessageForCode(code: Int): String? {
            return when (code) {
                2 -> wrongCredentialsMessage
                3 -> wrongPinMessage
                4 -> chooseDriverOrCarMessage
                5 -> connectionErrorMessage
                else -> null
            }
        }
    }

    /**
     * Created lazily and reused by showProgress, and dismissed in onDestroy so the dialog does not
     * outlive the activity.
     */
    var progressDialog: ProgressDialog? = null

    /**
     * Set to true only when the returned code is 3 (wrong PIN).
     */
    var pinRequested = false

    /**
     * Bound to the main looper, so messages posted to it from the auth thread are handled on the
     * UI thread.
     */
    val handler: Handler = AuthHandler(this, Looper.getMainLooper())

    inner class AuthResult(
        val vehicleIdx: Int,
        val driverIdx: Int,
        val pinCode: String
    )

    /**
     * With one vehicle or driver, the first list entry is used without reading a spinner;
     * otherwise spinner position minus 1 is used, e.g. position 2 selects session.auto()[1].
     * Position 0 would give index -1, which onbtnClickOk rules out by returning early. The PIN
     * stays "" unless the chosen driver needs a password.
     */
    fun buildAuthResult(): AuthResult {
        var auto: VehicleInfo = session.auto()[0]
        if (session.auto()!!.size > 1)
            auto = session.auto()
                .get((findViewById<View>(ViewIds.spAuto) as Spinner?)!!.selectedItemPosition - 1)
        val driver: DriverInfo = selectedDriver()
        var picode: String? = ""
        if (driver.isNeedPassword)
            picode = (findViewById<View>(ViewIds.edPinCode) as EditText?)!!.text.toString()
        return AuthResult(auto.idx, driver.idx, picode!!)
    }

    /**
     * The placeholder goes first, so drivers follow at positions 1..n, matching the -1 offset used
     * in selectedDriver and the +1 offset in restoreSelection.
     */
    private fun buildDriverAdapter(): ArrayAdapter<String?> {
        val drivers: MutableList<String?> = ArrayList()
        drivers.add("--Выберите--")
        if (session.drivers().size > 0) {
            for (driver in session.drivers())
                drivers.add(driver.name)
        }
        val dataAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            drivers
        )
        dataAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item)
        return dataAdapter
    }

    private fun buildVehicleAdapter(): ArrayAdapter<String?> {
        val autos: MutableList<String?> = ArrayList()
        autos.add("--Выберите--")
        if (session.auto() != null && session.auto()!!.size > 0) {
            for (auto in session.auto())
                autos.add(auto.name)
        }
        val dataAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            autos
        )
        dataAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item)
        return dataAdapter
    }

    /**
     * restoreSelection runs before the code check, so a code-3 retry sees the previous vehicle,
     * driver and PIN already filled in.
     */
    private fun handleIntentExtras() {
        val authResult = session.lastAuthResult()
        if (authResult != null)
            restoreSelection(authResult)

        val intent = intent
        val extras = intent.extras
        if (extras != null) {
            val code = extras.getInt(retCodeKey, 0)
            // 4 - не выбран водитель или автомобиль, 3 - неверный пин-код
            if (code == 4) {
                // Code 4 clears the stored choice in the session instead of showing a message.
                session.resetAuthChoice()
            } else if (code == 3) {
                pinRequested = true
                val pin = findViewById<View>(ViewIds.edPinCode) as EditText?
                val auth = session.lastAuthResult()
                var sPin = auth?.pinCode
                if (sPin == null) sPin = ""
                // Refills the previous PIN and moves the cursor to its end so the driver can edit
                // it directly.
                pin!!.setText(sPin)
                pin.setSelection(pin.text.length)
                showKeyboard()
                val tvPicodeError = findViewById<View>(ViewIds.tvPicodeError) as TextView?
                tvPicodeError!!.visibility = View.VISIBLE
                tvPicodeError.text = wrongPinMessage
            } else {
                val msg = getMessageForCode(code)
                if (msg != null)
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
            }
        }

        // AuthResetTask is queued on the PIN field's message queue and runs on the UI thread about
        // 1000 ms after setup.
        val edPinCode = findViewById<View>(ViewIds.edPinCode) as EditText?
        edPinCode!!.postDelayed(AuthResetTask(this), 1000)
    }

    fun hideKeyboard() {
        val mgr =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        mgr.hideSoftInputFromWindow(
            (findViewById<View>(ViewIds.edPinCode) as EditText?)!!.windowToken, 0
        )
    }

    /**
     * Matches entries by idx rather than by list position; the spinner position is the list index
     * plus 1 because of the placeholder.
     */
    private fun restoreSelection(authResult: AuthResult) {
        for (auto in session.auto())
            if (auto.idx == authResult.vehicleIdx) (findViewById<View>(ViewIds.spAuto) as Spinner?)!!.setSelection(
                session.auto().indexOf(auto) + 1
            )
        for (driver in session.drivers())
            if (driver.idx == authResult.driverIdx) (findViewById<View>(ViewIds.spDriver) as Spinner?)!!.setSelection(
                session.drivers().indexOf(driver) + 1
            )
        (findViewById<View>(ViewIds.edPinCode) as EditText?)!!.setText(authResult.pinCode)
    }

    /**
     * Same rule as in buildAuthResult: a lone driver is taken directly, otherwise spinner position
     * minus 1.
     */
    private fun selectedDriver(): DriverInfo {
        var driver: DriverInfo = session.drivers()[0]
        if (session.drivers().size > 1)
            driver = session.drivers()
                .get((findViewById<View>(ViewIds.spDriver) as Spinner?)!!.selectedItemPosition - 1)
        return driver
    }

    private fun setupDriverSpinner() {
        // Если водитель один, поле пин-кода видно, только когда он требует пароль
        if (session.drivers()!!.size == 1) {
            val spinner = findViewById<View>(ViewIds.spDriver) as Spinner?
            spinner!!.visibility = View.GONE
            val tvDriversName = findViewById<View>(ViewIds.tvDriversName) as TextView?
            tvDriversName!!.visibility = View.VISIBLE
            tvDriversName.text = session.drivers()[0].name
            val llPinCode = findViewById<View>(ViewIds.llPinCode) as LinearLayout?
            llPinCode!!.visibility =
                if (session.drivers()[0].isNeedPassword) View.VISIBLE else View.INVISIBLE
        } else {
            val tvDriversName = findViewById<View>(ViewIds.tvDriversName) as TextView?
            tvDriversName!!.visibility = View.GONE
            val spinner = findViewById<View>(ViewIds.spDriver) as Spinner?
            spinner!!.visibility = View.VISIBLE
            spinner.setAdapter(buildDriverAdapter())
            spinner.onItemSelectedListener = DriverSelectListener(this)
        }
    }

    /**
     * Mirrors setupDriverSpinner for vehicles; the spinner and its placeholder adapter are set up
     * only when there is more than one vehicle.
     */
    private fun setupVehicleSpinner() {
        if (session.auto()!!.size == 1) {
            val spinner = findViewById<View>(ViewIds.spAuto) as Spinner?
            spinner!!.visibility = View.GONE
            val tvAutoName = findViewById<View>(ViewIds.tvAutoName) as TextView?
            tvAutoName!!.visibility = View.VISIBLE
            tvAutoName.text = session.auto()!!.get(0)!!.name
        } else {
            val tvAutoName = findViewById<View>(ViewIds.tvAutoName) as TextView?
            tvAutoName!!.visibility = View.GONE
            val spinner = findViewById<View>(ViewIds.spAuto) as Spinner?
            spinner!!.visibility = View.VISIBLE
            spinner.setAdapter(buildVehicleAdapter())
            spinner.setOnItemSelectedListener(AutoNotChooseListener(this))
        }
    }

    fun showKeyboard() {
        val mgr =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        mgr.showSoftInput((findViewById<View>(ViewIds.edPinCode) as EditText?)!!, 0)
    }

    /**
     * The dialog is indeterminate and cannot be cancelled, so the user cannot dismiss it while
     * authorization is in progress.
     */
    private fun showProgress() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(
                this,
                AlertDialog.THEME_HOLO_LIGHT
            )
            progressDialog!!.setMessage("Подключение...")
            progressDialog!!.setIndeterminate(true)
            progressDialog!!.setCancelable(false)
        }
        if (progressDialog != null)
            progressDialog!!.show()
    }

    /**
     * The watcher is attached before handleIntentExtras fills the PIN field, so those setText
     * calls also reach it. The views must exist before setup, hence setContentView comes first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.DayTheme)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.frmauth)

        (findViewById<View>(ViewIds.edPinCode) as EditText?)!!.addTextChangedListener(PicodeTextWatcher(this))

        setupVehicleSpinner()
        setupDriverSpinner()

        handleIntentExtras()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (progressDialog != null)
            progressDialog!!.dismiss()
    }

    /**
     * Consumes the Back key, so the screen can be left only through the cancel button.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) true else super.onKeyDown(keyCode, event)
    }

    /**
     * Besides closing the screen, clears the session's authorizing flag.
     */
    fun onbtnClickCancel(view: View) {
        finish()
        session.setAuthorizing(false)
    }

    /**
     * Checks run in the order vehicle, driver, PIN; each failure shows its own error view and
     * returns before anything is started. The placeholder check applies only when a list has more
     * than one entry, because only then is the spinner shown. The progress dialog is shown before
     * the thread starts, so the network work stays off the UI thread.
     */
    fun onbtnClickOk(view: View) {
        if (session.auto()!!.size > 1 && (findViewById<View>(ViewIds.spAuto) as Spinner?)!!.selectedItemPosition == 0) {
            val tvAutoNotChoose = findViewById<View>(ViewIds.tvAutoNotChoose) as TextView?
            tvAutoNotChoose!!.visibility = View.VISIBLE
            return
        }

        if (session.drivers()!!.size > 1 && (findViewById<View>(ViewIds.spDriver) as Spinner?)!!.selectedItemPosition == 0) {
            val tvDriverNotChoose = findViewById<View>(ViewIds.tvDriverNotChoose) as TextView?
            tvDriverNotChoose!!.visibility = View.VISIBLE
            return
        }

        if (selectedDriver().isNeedPassword) {
            val passwordDriver = findViewById<View>(ViewIds.edPinCode) as EditText?
            if (TextUtils.isEmpty(passwordDriver!!.text.toString())) {
                val errorText = findViewById<View>(ViewIds.tvPicodeError) as TextView?
                errorText!!.visibility = View.VISIBLE
                errorText.text = "Необходимо ввести пин-код!"
                return
            }
        }

        showProgress()
        Thread(AuthRunnable(this)).start()
    }
}
