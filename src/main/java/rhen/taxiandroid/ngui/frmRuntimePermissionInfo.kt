/*
 * Lists the runtime permission requests, tinting each row green or gray by PermissionHelper's
 * answer, and lets the driver request them through the button listeners. The result callback
 * counts the denied permissions and the permanently blocked ones, and clears
 * prefs.deviceCredentials on any denial. It shows a settings dialog only when every denial is
 * permanent. From the second onResume on, the screen tries to finish once PermissionHelper accepts
 * the filtered array. Every successful exit goes through finishIfGranted, which also requires
 * background location on API 29 and later.
 */
package rhen.taxiandroid.ngui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import lime.taxi.driver.id175.R
import rhen.taxiandroid.system.PermissionHelper
import rhen.taxiandroid.system.TaxiSettings

class frmRuntimePermissionInfo : Activity() {

    private lateinit var prefs: TaxiSettings
    private  lateinit var inflater: LayoutInflater
    /**
     * Filled in the init block, so it is ready before onCreate. ACCESS_BACKGROUND_LOCATION is kept
     * only when SDK_INT equals Q (29). On API 30 and later it is left out here and is checked on
     * its own by finishIfGranted.
     */
    private lateinit var permissions: Array<String>
    /**
     * The first resume only draws the list. Later resumes, after the system dialog or settings
     * return, may finish the screen.
     */
    private var firstResume: Boolean = true
    /**
     * Kept so showSettingsDialog does not open a second dialog over a visible one, and so
     * onDestroy can dismiss it.
     */
    private var rationaleDialog: AlertDialog? = null

    init {
        // фоновое местоположение запрашиваем вместе с остальными только на API 29
        this.permissions = PermissionHelper.getAllPermissions()
            .filter { it != Manifest.permission.ACCESS_BACKGROUND_LOCATION ||
                    Build.VERSION.SDK_INT == Build.VERSION_CODES.Q }
            .toTypedArray()
    }

    private fun refreshPermissionList() {

        // Below API 23 there are no runtime permissions to show, so the screen closes at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            val llRequestInfo = findViewById<LinearLayout>(ViewIds.llRequestInfoList)
            // Old rows are removed first, because onResume and the result callback both rebuild
            // the list and would otherwise stack duplicate rows.
            llRequestInfo.removeAllViews()

            val requestList = PermissionHelper.getPermissionRequests()

            for (item in requestList) {

                val viewItem = inflater.inflate(R.layout.permission_info_item, null)

                val textView = viewItem.findViewById<TextView>(ViewIds.tvHint)
                textView.text = item.requestHint

                val image = viewItem.findViewById<ImageView>(ViewIds.ivCheck)
                image.setImageDrawable(
                    @Suppress("DEPRECATION")
                    resources.getDrawable(R.drawable.ic_check_circle))

                // A true result marks this request group green. A false result leaves it gray.
                if (PermissionHelper.requestPermissions(this, item.perimissions)) {
                    image.setColorFilter(
                        @Suppress("DEPRECATION")
                        resources.getColor(android.R.color.holo_green_dark),
                        PorterDuff.Mode.SRC_IN)
                } else {
                    image.setColorFilter(
                        @Suppress("DEPRECATION")
                        resources.getColor(R.color.Gray_light),
                        PorterDuff.Mode.SRC_IN)
                }

                llRequestInfo.addView(viewItem)
            }

        }
        else {
            finish()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.frmruntimepermission)

        inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        prefs = (applicationContext as TaxiApplication).prefs

        findViewById<Button>(ViewIds.btnCancel).setOnClickListener(RuntimePermissionCloseListener(this))
        findViewById<Button>(ViewIds.btnRequest).setOnClickListener(RuntimePermissionRequestListener(this))
    }

    public override fun onDestroy() {
        super.onDestroy()
        rationaleDialog?.dismiss()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray)
    {
        // Results for other request codes are ignored. An empty grantResults, which Android
        // delivers when the request is interrupted, is also ignored.
        if (requestCode != PermissionHelper.requestCode || grantResults.isEmpty()) {
            return
        }

        val sbBlockedPermissions = StringBuilder()

        var deniedCount = 0
        var rejectedCount = 0

        for (i in grantResults.indices) {
            val result = grantResults[i]
            if (result != PackageManager.PERMISSION_GRANTED) {
                // Entries of permissions and grantResults are matched by index.
                deniedCount++
                val permission = permissions[i]

                // true - пользователь НЕ выбрал опцию "больше не спрашивать" и отклонил дозвол
                // false - пользователь выбрал опцию "больше не спрашивать" и отклонил дозвол
                if (!shouldShowRequestPermissionRationale(permission)) {
                    // Only camera, fine location and background location add text to the dialog
                    // message. Other blocked permissions are counted but add nothing.
                    rejectedCount++
                    when (permission) {
                        Manifest.permission.CAMERA -> sbBlockedPermissions.append(
                            getString(R.string.permission_required_camera))
                        Manifest.permission.ACCESS_FINE_LOCATION -> sbBlockedPermissions.append(
                            getString(R.string.permission_required_location))
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION -> sbBlockedPermissions.append(
                            buildBackgroundLocationMessage())
                    }
                }
            }
        }

        if (deniedCount == 0) {
            // Nothing was denied, but finishIfGranted can still show the background-location
            // dialog on API 29 and later.
            finishIfGranted()
            return
        }

        refreshPermissionList()

        // Сбрасываем учетные данные устройства, если есть отклоненные дозволы
        prefs.deviceCredentials = null

        // Example: camera blocked for good and location denied once gives deniedCount 2 and
        // rejectedCount 1. The method returns without a dialog, so the driver can press request
        // again.
        if (deniedCount != rejectedCount) {
            return
        }

        val settingsMessage = sbBlockedPermissions.toString()
        showSettingsDialog(settingsMessage)
    }


    public override fun onResume() {
        super.onResume()

        refreshPermissionList()

        if (!firstResume) {
            if (PermissionHelper.requestPermissions(this, this.permissions)) {
                finishIfGranted()
                return
            }
        }

        firstResume = false

    }

    private fun showSettingsDialog(message: String) {

        // A new dialog is built only when none exists or the previous one is no longer showing.
        if (rationaleDialog == null || rationaleDialog?.isShowing == false) {

            rationaleDialog = AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.permission_dialog_open_settings_title))
                .setMessage(getString(R.string.permission_dialog_open_settings_message, message))
                .setPositiveButton(getString(R.string.permission_dialog_open_settings_button_ok),
                    RuntimePermissionSettingsListener(this))
                .show()
        }
    }

    companion object {

        /**
         * Exposes the private finishIfGranted and the permissions array to code outside the class.
         */
        fun checkAndFinish(activity: frmRuntimePermissionInfo) {
            activity.finishIfGranted()
        }

        fun getPermissions(activity: frmRuntimePermissionInfo): Array<String> {
            return activity.permissions
        }
    }

    private fun finishIfGranted() {
        val permissions = arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        // Below Q, background location is not checked at all. On Q and later, a false result shows
        // the settings dialog instead of finishing.
        if (PermissionHelper.requestPermissions(this, permissions)
            || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
        ) {
            setResult(RESULT_OK, Intent())
            finish()
        } else {
            val settingsMessage = buildBackgroundLocationMessage()
            showSettingsDialog(settingsMessage)
        }
    }

    private fun buildBackgroundLocationMessage(): String {

        // On API 30 and later, the format argument adds the system label of the background option.
        // Otherwise it is empty.
        var settingsMessage = ""

            settingsMessage += getString(R.string.permission_required_background_location,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    "\n\nнужно выбрать: «${packageManager.backgroundPermissionOptionLabel}»"
                } else {
                    ""
                })

        return settingsMessage
    }
}
