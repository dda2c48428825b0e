/*
 * Builds the auth result from the login form, connects the session with the saved call sign and
 * password plus the chosen vehicle, driver and PIN, and closes the form on success.
 */
package rhen.taxiandroid.ngui

import android.os.Message
import rhen.taxiandroid.comm.CommException

internal class AuthRunnable(private val auth: frmAuth) :
    Runnable {
    override fun run() {
        try {
            val authResult: frmAuth.AuthResult = auth.buildAuthResult()
            // The result is stored in the session before connect, and the vehicle, driver and PIN
            // passed to connect come from that same object.
            auth.session.setAuthResult(authResult)
            auth.session.connect(
                auth.prefs.callSignId,
                auth.prefs.password,
                authResult.vehicleIdx,
                authResult.driverIdx,
                authResult.pinCode
            )
            auth.finish()
        } catch (e: CommException) {
            e.printStackTrace()
            // On a CommException the form stays open, and the error text goes to the form's
            // handler.
            val msg: Message = auth.handler.obtainMessage(
                frmAuth.successCode,
                "Ошибка подключения!"
            )
            msg.sendToTarget()
        }
    }
}
