/*
 * Runs the start screen: it decides from stored settings whether to show the call-sign and
 * password form or only the stored call sign, checks runtime permissions, and drives an update
 * state kept in prefs.versionStorage. onCreate wires the listeners and calls
 * checkPermissionsThenUpdate, which starts or reattaches a task through asyncTaskManager, and
 * onResult then moves the state on. runLoginChecks only goes further at state 3, where it applies
 * the root, mock-location and GPS gates. The login path runs onBtnLogin, then
 * validateAndSaveLogin, then checkPermissions, then runLoginChecks, and ends in the license screen
 * or restartSession. onActivityResult resumes this chain when the license, permission-info or
 * register screen returns OK.
 */
package rhen.taxiandroid.ngui

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import app.version.AppVersion

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.security.SecureRandom

import kotlinx.android.synthetic.main.main.*

import lime.taxi.driver.id175.R

import rhen.taxiandroid.comm.Session
import rhen.taxiandroid.ngui.register.frmRegisterInfo
import rhen.taxiandroid.system.PermissionHelper
import rhen.taxiandroid.system.TaxiSettings
import rhen.taxiandroid.system.task.ProgressAsyncTask
import rhen.taxiandroid.system.task.ProgressTaskHandler
import rhen.taxiandroid.system.task.ResultCallback
import rhen.taxiandroid.system.task.VersionCheckTask

/**
 * Implements ResultCallback so that asyncTaskManager can hand finished tasks to onResult.
 */
class frmWelcome : Activity(), ResultCallback {

    private val logger: Logger = LoggerFactory.getLogger(frmWelcome::class.java)
    lateinit var prefs: TaxiSettings
    val requiredPermissions: Array<String> = PermissionHelper.getAllPermissions()
    /**
     * Becomes true only when readIntentExtras finds an error message in the launching intent.
     */
    var connectErrorShown: Boolean = false
    /**
     * Replaced by a new horizontal-style dialog in onResult once the version check succeeds, so it
     * does not always hold the instance created in onCreate.
     */
    lateinit var progressDialog: ProgressDialog
    lateinit var asyncTaskManager: ProgressTaskHandler
    private var alertDialog: AlertDialog? = null
    private val textWatcher = WelcomeTextWatcher(this)

    /**
     * These request codes are passed to startActivityForResult and matched again in
     * onActivityResult. getRequestRegister exposes the register code for use outside this class.
     */
    companion object {
        private var requestLicense = 1
        private var requestPermissions = 2
        private var requestRegister = 3

        fun getRequestRegister(): Int = requestRegister
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // prefs and progressDialog are assigned before the isTaskRoot check, so onDestroy can
        // still use them on an instance that finishes early.
        prefs = (applicationContext as TaxiApplication).prefs
        progressDialog = ProgressDialog(this)
        // An instance that is not the task root finishes at once, so a second launch does not
        // stack another welcome screen.
        if (!isTaskRoot) {
            finish()
            return
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.main)
        asyncTaskManager = ProgressTaskHandler(this, progressDialog)
        tvVersion.text = "Версия ${AppVersion.getVersion()}"
        llPassword.visibility = View.INVISIBLE
        cbKnowPassword.setOnCheckedChangeListener(PasswordToggleListener(this))
        readIntentExtras()
        updateFormVisibility()
        // Clears the quick-exit flag so that the onResume that follows does not finish this
        // activity.
        prefs.putBooleanPref(resources.getString(R.string.is_quick_exit), false)
        // Runs before the text watchers are added, so the update check can start as soon as all
        // permissions are already granted.
        checkPermissionsThenUpdate()
        edPassword.addTextChangedListener(textWatcher)
        edPozyvnoi.addTextChangedListener(textWatcher)
        btnRegister.setOnClickListener(PermissionClickListener(this))
    }

    // True when the login form has to be shown: neither a call sign with password nor device credentials are stored
    private fun isLoginFormNeeded(): Boolean {
        // A nonzero call sign together with a non-empty password is enough to hide the form,
        // whatever deviceCredentials holds.
        if (prefs.getCallSign() != 0 && !TextUtils.isEmpty(prefs.password)) {
            return false
        }
        return prefs.deviceCredentials == null
    }

    /**
     * Before API 23 the loop is skipped and the flag stays true. From API 23 one missing grant
     * keeps the update check from starting here, and it waits for the login path instead.
     */
    private fun checkPermissionsThenUpdate() {
        var hasAllPermissions = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (permission in requiredPermissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    hasAllPermissions = false
                }
            }
        }
        if (hasAllPermissions) checkForUpdate()
    }

    private fun checkPermissions() {
        // A false result from PermissionHelper opens the info screen under requestPermissions, and
        // an OK return from it calls onBtnLogin again.
        if (!PermissionHelper.requestPermissions(this, requiredPermissions)) {
            startPermissionInfo(requestPermissions)
        } else {
            runLoginChecks()
        }
    }

    private fun readIntentExtras() {
        val extras = intent.extras
        if (extras != null) {
            val connectError = extras.getString("ext_error_message", null)
            if (connectError != null) {
                connectErrorShown = true
                tvConnectError.text = connectError
                tvConnectError.visibility = View.VISIBLE
            }
            // A nonzero call sign from the intent also sets the update state to 3, which lets
            // runLoginChecks skip the version check.
            val callSign = extras.getInt("ext_pozivnoy", 0)
            if (callSign != 0) {
                edPozyvnoi.setText(callSign.toString())
                prefs.versionStorage.setUpdateState(3)
            }
            val password = extras.getString("ext_password", null)
            // The password is only prefilled when isFareMeterRunning is false. The value 0 and a
            // missing value are both treated as no call sign.
            if (password != null && !prefs.isFareMeterRunning) {
                edPassword.setText(password)
                cbKnowPassword.isChecked = true
            }
        }
        // WelcomeResetTask runs one second later on edPassword's message queue, after the layout
        // has been shown.
        edPassword.postDelayed(WelcomeResetTask(this), 1000)
    }

    internal fun showSoftKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(edPassword, 0)
    }

    /**
     * Both error labels are hidden on every call, and the call comes from onCreate and from
     * onResume, so returning from another screen refreshes the form.
     */
    private fun updateFormVisibility() {
        tvPozivnoyError.visibility = View.GONE
        tvPasswordError.visibility = View.GONE
        if (!isLoginFormNeeded()) {
            llAuthData.visibility = View.INVISIBLE
            btnRegister.visibility = View.INVISIBLE
            llPozivnoy.visibility = View.VISIBLE
            updatePozyvnoyLabel()
        } else {
            llAuthData.visibility = View.VISIBLE
            // The register button is only made visible when the register_url resource is
            // non-empty.
            if (!TextUtils.isEmpty(resources.getString(R.string.register_url))) {
                btnRegister.visibility = View.VISIBLE
            }
            llPozivnoy.visibility = View.INVISIBLE
        }
    }

    private fun updatePozyvnoyLabel() {
        val label = tvPozivnoy
        if (prefs.getCallSign() == 0) {
            label.text = "Позывной не указан"
        } else {
            label.text = "Позывной: ${prefs.getCallSign()}"
        }
    }

    /**
     * Builds 10 characters, and a coin flip picks a letter or a digit for each one. Example: with
     * nextBoolean true and nextFloat 0.5, 0.5 * 26 = 13 and 'a' + 13 gives 'n'. With false,
     * nextInt(10) appends a digit from 0 to 9.
     */
    private fun generateRandomPassword(): String {
        val rnd = SecureRandom()
        val length = 10
        val password = StringBuilder(length)
        for (i in 0..length - 1) {
            if (rnd.nextBoolean()) {
                // nextFloat is in [0, 1), so the offset stays in 0 to 25 and the letter stays
                // between 'a' and 'z'.
                password.append(('a' + (rnd.nextFloat() * ('z' - 'a' + 1)).toInt()))
            } else {
                password.append(rnd.nextInt(10))
            }
        }
        return password.toString()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An accepted license goes straight to restartSession. Results other than RESULT_OK are
        // ignored for all three codes.
        if (requestCode == requestLicense && resultCode == RESULT_OK) {
            restartSession()
        }
        if ((requestCode == requestPermissions || requestCode == requestRegister) && resultCode == RESULT_OK) {
            if (requestCode == requestPermissions) {
                onBtnLogin(null)
            } else {
                // Clicking again reruns PermissionClickListener now that the register screen has
                // returned OK.
                btnRegister.performClick()
            }
        }
    }

    /**
     * While the form is shown (isLoginFormNeeded true), input is validated first. With stored
     * credentials, devices before API 23 skip the runtime permission request.
     */
    fun onBtnLogin(v: View?) {
        if (isLoginFormNeeded()) {
            validateAndSaveLogin()
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            runLoginChecks()
        } else {
            checkPermissions()
        }
    }

    override fun onDestroy() {
        // Setting -1 means the next checkForUpdate starts a new version check. A configuration change
        // keeps the status, so the next instance reattaches the running task.
        if (!isChangingConfigurations) prefs.versionStorage.setUpdateState(-1)
        // Both dialogs are dismissed before super.onDestroy so that no window stays attached to
        // the destroyed activity.
        progressDialog.dismiss()
        alertDialog?.dismiss()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // restartSession sets this flag, so the first resume after a session restart finishes the
        // welcome screen and clears the flag for the next launch.
        if (prefs.getBooleanPref(resources.getString(R.string.is_quick_exit))) {
            prefs.putBooleanPref(resources.getString(R.string.is_quick_exit), false)
            finish()
        }
        updateFormVisibility()
    }

    override fun onRetainNonConfigurationInstance(): Any? {
        // The detached task comes back as lastNonConfigurationInstance in checkForUpdate on the
        // new instance.
        return asyncTaskManager.detach()
    }

    override fun onStart() {
        TaxiApplication.getInstance().tracker.trackScreenView(this)
        super.onStart()
    }

    fun onbtnClickAbout(view: View) {
        startActivity(Intent(baseContext, frmAbout::class.java))
    }

    fun onbtnClickExit(view: View) {
        // Stops the Session service and clears the quick-exit flag before closing the screen.
        stopService(Intent(baseContext, Session::class.java))
        prefs.putBooleanPref(resources.getString(R.string.is_quick_exit), false)
        finish()
    }

    fun onbtnClickPrefs(view: View) {
        startActivity(Intent(baseContext, frmPrefs::class.java))
    }

    fun startPermissionInfo(requestCode: Int) {
        val intent = Intent(this, frmRuntimePermissionInfo::class.java)
        startActivityForResult(intent, requestCode)
    }

    fun startRegister() {
        startActivity(Intent(this, frmRegisterInfo::class.java))
    }

    private fun validateAndSaveLogin() {
        // Validation stops at the first failure and shows its error label: an empty call sign,
        // then a missing password, then a password under 6 characters. The last two apply only
        // when cbKnowPassword is checked.
        val pozivnoi = edPozyvnoi.text.toString().trim()
        if (TextUtils.isEmpty(pozivnoi)) {
            tvPozivnoyError.visibility = View.VISIBLE
            tvPozivnoyError.text = "Необходимо указать позывной"
            return
        }
        val password = edPassword.text.toString().trim()
        if (TextUtils.isEmpty(password) && cbKnowPassword.isChecked) {
            tvPasswordError.visibility = View.VISIBLE
            tvPasswordError.text = "Необходимо указать пароль"
            return
        }
        if (edPassword.text.toString().length < 6 && cbKnowPassword.isChecked) {
            tvPasswordError.visibility = View.VISIBLE
            tvPasswordError.text = "Пароль должен состоять минимум из ${6} символов"
            return
        }
        // toInt throws NumberFormatException unless the trimmed text is a plain integer within Int range.
        val pozivnoyValue = pozivnoi.toInt()
        // Without a known password, a random one from generateRandomPassword is stored and
        // isFareMeterRunning is set to true. With a known password, the typed text is stored
        // untrimmed.
        if (!cbKnowPassword.isChecked) {
            prefs.deviceCredentials = TaxiSettings.DeviceCredentials(pozivnoyValue, generateRandomPassword())
            prefs.isFareMeterRunning = true
        } else {
            val enteredPassword = edPassword.text.toString()
            prefs.deviceCredentials = TaxiSettings.DeviceCredentials(pozivnoyValue, enteredPassword)
            prefs.isFareMeterRunning = false
        }
        // The device credentials are now stored, so isLoginFormNeeded is false and this call takes the
        // permission and login-check path.
        onBtnLogin(tvPozivnoy)
    }

    private fun restartSession() {
        // The quick-exit flag set here makes onResume finish this activity once the user comes
        // back to it.
        prefs.newsShown = false
        // The call sign and password typed here become the ones the session logs in with.
        prefs.deviceCredentials?.let { prefs.setCallSign(it.deviceId); prefs.savePassword(it.password) }
        prefs.putBooleanPref(resources.getString(R.string.is_quick_exit), true)
        // The service is stopped before it is started, so an already running Session restarts and
        // picks up the credentials just saved.
        stopService(Intent(baseContext, Session::class.java))
        startService(Intent(baseContext, Session::class.java))
    }

    private fun runLoginChecks() {
        // Login only goes ahead at update state 3, which onResult sets when no update is applied
        // or when the task fails. Any other state clears deviceCredentials and asks for the update
        // check again.
        if (prefs.versionStorage.getUpdateState() == 3) {
            logger.info("Нажата кнопка 'ПОДКЛЮЧИТЬСЯ'")
            // Each gate is switched by its own boolean resource, and the first gate that fails
            // shows a dialog and ends the chain. The dialog is kept in alertDialog so onDestroy
            // can dismiss it.
            val checkRooted = resources.getBoolean(R.bool.checkroot)
            if (checkRooted && DeviceSecurityChecks.isRooted()) {
                logger.warn("Rooted device")
                alertDialog = AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Запуск запрещен")
                        .setMessage("Запуск программы запрещен на рутованных устройствах.")
                        .setPositiveButton(android.R.string.ok, null)
                        .show()
            } else {
                val checkFakeGps = resources.getBoolean(R.bool.checkfakegps)
                if (checkFakeGps && DeviceSecurityChecks.isMockLocationEnabled(this)) {
                    logger.warn("FakeGPS enabled")
                    alertDialog = AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Запуск запрещен")
                            .setMessage("На вашем устройстве включена эмуляция GPS. Для продолжения работы выключите ее в настройках устройства.")
                            .setPositiveButton(android.R.string.ok, null)
                            .show()
                } else {
                    val checkGps = resources.getBoolean(R.bool.checkgps)
                    if (checkGps && !DeviceSecurityChecks.isGpsEnabled(this)) {
                        alertDialog = AlertDialog.Builder(this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("Включите GPS")
                                .setMessage("На вашем устройстве выключен GPS. Для продолжения работы включите его в настройках устройства.")
                                .setPositiveButton(android.R.string.ok, null)
                                .show()
                    } else {
                        // When the license has to be shown, restartSession waits for the RESULT_OK
                        // that onActivityResult receives under requestLicense.
                        if (prefs.shouldShowLicense) {
                            val myIntent = Intent()
                            myIntent.setClass(this, frmLicenseInfo::class.java)
                            startActivityForResult(myIntent, requestLicense)
                        } else {
                            restartSession()
                        }
                    }
                }
            }
        } else {
            prefs.deviceCredentials = null
            checkForUpdate()
        }
    }

    /**
     * Holds the device checks used by runLoginChecks. isRooted reports true if any one of the
     * build-tag, file or command checks reports true.
     */
    private object DeviceSecurityChecks {
        fun isRooted(): Boolean {
            return (hasTestKeys() || hasSuFiles()) || hasSuCommand()
        }

        fun isMockLocationEnabled(ctx: Context): Boolean {
            // On API 18 and later this check always reports false. On older versions it reads
            // ALLOW_MOCK_LOCATION and treats any value other than "0", null included, as enabled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return false
            } else {
                val mock = Settings.Secure.getString(
                        ctx.contentResolver,
                        Settings.Secure.ALLOW_MOCK_LOCATION
                )
                return mock != "0"
            }
        }

        private fun hasTestKeys(): Boolean {
            val buildTags = Build.TAGS
            // Build.TAGS is checked for null before contains is called.
            return buildTags != null && buildTags.contains("test-keys")
        }

        fun isGpsEnabled(ctx: Context): Boolean {
            val locationManager = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }

        private fun hasSuFiles(): Boolean {
            val paths = arrayOf(
                    "/system/app/Superuser.apk",
                    "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                    "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su")
            // One existing path among those listed is enough to report true.
            return paths.any { File(it).exists() }
        }

        private fun hasSuCommand(): Boolean {
            var process: Process? = null
            // Runs "which su" and reports true if the command prints at least one line. Any
            // Throwable, including a failed exec, gives false. The process is destroyed on both
            // the normal path and the error path.
            val result = try {
                process = Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su"))
                val `in` = BufferedReader(InputStreamReader(process!!.inputStream))
                `in`.readLine() != null
            } catch (t: Throwable) {
                if (process != null) process!!.destroy()
                return false
            }
            process!!.destroy()
            return result
        }
    }

    override fun onResult(task: ProgressAsyncTask) {
        // A cancelled task, or a false result, sets state 3, which allows runLoginChecks to
        // proceed. An exception from get is printed and counted as a false result.
        if (!task.isCancelled) {
            var taskResult = false
            try {
                taskResult = task.get()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            if (taskResult) {
                // After a successful version check, a fresh dialog is sized in kilobytes and
                // SendRequestTask is posted to the UI thread through tvVersion. Example: a total
                // size of 2,097,152 bytes gives a maximum of 2048.
                if (task.javaClass == VersionCheckTask::class.java) {
                    progressDialog = ProgressDialog(this@frmWelcome)
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                    progressDialog.setMessage("Загрузка обновления...")
                    progressDialog.setProgress(0)
                    progressDialog.setMax(prefs.versionStorage.getTotalSize() / 1024)
                    tvVersion.post(SendRequestTask(this))
                } else {
                    if ("1" != "1") {
                        val projectPackage = packageName
                        val apkName = if (TaxiSettings.PhoneUtils.isTablet(this)) "TaxiAndroid.apk" else "$projectPackage.apk"
                        val apkFile = File("${prefs.filesDir}$apkName")
                        if (apkFile.exists()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                val apkUri = FileProvider.getUriForFile(this, "$packageName", apkFile)
                                Intent(Intent.ACTION_VIEW)
                                        .setDataAndType(apkUri, "application/vnd.android.package-archive")
                                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                        .also { startActivity(it) }
                            } else {
                                Intent(Intent.ACTION_VIEW)
                                        .setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
                                        .also { startActivity(it) }
                            }
                        } else {
                            Toast.makeText(this, "Архив приложения не найден", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            } else {
                prefs.versionStorage.setUpdateState(3)
            }
        } else {
            prefs.versionStorage.setUpdateState(3)
        }
    }

    private fun checkForUpdate() {
        // The three checks are separate ifs, not an else-if chain. State -1 starts a new
        // VersionCheckTask. States 1 and 2 only reattach a task retained across a configuration
        // change, and nothing happens when none was retained.
        if (prefs.versionStorage.getUpdateState() == -1) {
            progressDialog.setMessage("Проверка обновления")
            asyncTaskManager.start(VersionCheckTask(prefs), progressDialog)
        }
        if (prefs.versionStorage.getUpdateState() == 1) {
            progressDialog.setMessage("Проверка обновления")
            val pt = lastNonConfigurationInstance
            if (pt != null) {
                asyncTaskManager.attach(pt)
            }
        }
        if (prefs.versionStorage.getUpdateState() == 2) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDialog.setMessage("Загрузка обновления...")
            progressDialog.setProgress(0)
            // Uses the same kilobyte scale as onResult, so progress matches after reattaching.
            progressDialog.setMax(prefs.versionStorage.getTotalSize() / 1024)
            val pt = lastNonConfigurationInstance
            if (pt != null) {
                asyncTaskManager.attach(pt)
            }
        }
    }
}
