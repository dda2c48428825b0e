/*
 * Lists the camera and location permissions the app needs, checks which ones are granted, asks for
 * the missing ones and opens the app's system settings page. The hint strings come from
 * TaxiApplication's resources, so the application instance must exist before any request is built.
 */
package rhen.taxiandroid.system

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import lime.taxi.driver.id175.R
import rhen.taxiandroid.ngui.TaxiApplication

object PermissionHelper {
    /**
     * Can only be set inside this object, and nothing here assigns it, so it stays 201.
     */
    var requestCode = 201
        private set

    private fun cameraPermissionRequest(): PermissionRequest {
        val permissions = arrayOf(Manifest.permission.CAMERA)
        val requestHint = TaxiApplication.getInstance().getString(R.string.permission_camera_request_hint)
        return PermissionRequest(permissions, requestHint)
    }

    private fun locationPermissionRequest(): PermissionRequest {
        var permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        // From API 29 background location is a separate permission, so it is added next to fine
        // location.
        if (Build.VERSION.SDK_INT >= 29) {
            permissions += Manifest.permission.ACCESS_BACKGROUND_LOCATION
        }
        val requestHint = TaxiApplication.getInstance().getString(R.string.permission_location_request_hint)
        return PermissionRequest(permissions, requestHint)
    }

    fun getPermissionRequests(): List<PermissionRequest> {
        return listOf(
            cameraPermissionRequest(), locationPermissionRequest()
        )
    }

    /**
     * Concatenates the requests in order; on API 29 and later this gives CAMERA,
     * ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION.
     */
    fun getAllPermissions(): Array<String> {
        var result = arrayOf<String>()
        for (pr in getPermissionRequests()) {
            result += pr.perimissions
        }
        return result
    }

    /**
     * Проверяет, выданы ли разрешения; если [request] = true и задан [code], запрашивает недостающие.
     *
     * @param activity Активность, с которой вызывают код
     * @param code     То, что нужно вернуть при возвращении в Activity
     * @return true, если все разрешения уже выданы
     */
    fun requestPermissions(activity: Activity, permissionNames: Array<String>, code: Int? = null, request: Boolean = false): Boolean {
        var filter = mutableListOf<String>()
        var result = false
        for (s in permissionNames) {
            if (activity.checkSelfPermission(s) != PackageManager.PERMISSION_GRANTED)
                filter.add(s)
        }
        // The result shows the state before this request: the answer arrives later in the
        // Activity's onRequestPermissionsResult with the same code, so false is returned even when
        // a request has just been sent.
        if (request && code != null && filter.size != 0)
            activity.requestPermissions(filter.toTypedArray(), code)
        if (filter.size == 0)
            result = true
        return result
    }

    /**
     * Открывает настройки приложения, чтобы пользователь выдал разрешения
     */
    fun openAppSettings(activity: Activity, requestCode: Int) {
        // The "package:" URI opens this app's details page, and requestCode lets the caller
        // recognize the return in onActivityResult.
        val packageUri = Uri.parse("package:" + (TaxiApplication.getInstance().applicationContext.packageName))
        val permissionsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri)
        activity.startActivityForResult(permissionsIntent, requestCode)
        Toast.makeText(activity, R.string.settings_help_permissions, Toast.LENGTH_LONG).show()
    }


}
