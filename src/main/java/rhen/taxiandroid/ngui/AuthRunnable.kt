package rhen.taxiandroid.ngui

import android.os.Message
import rhen.taxiandroid.comm.CommException

internal class AuthRunnable(private val auth: frmAuth) :
    Runnable {
    override fun run() {
        try {
            // The session keeps this result; connect below also gets the vehicle index, driver
            // index and PIN from it.
            val authResult: frmAuth.AuthenticateResult = frmAuth.getAuthResult(auth)
            auth.getSession().setAuthResult(authResult)
            auth.getSession().connect(
                auth.getPrefs().getCallSignId(),
                auth.getPrefs().getPassword(),
                authResult.getVehicleIdx(),
                authResult.getDriverIdx(),
                authResult.getPinCode()
            )
            // Reached only if connect throws no CommException. On failure the screen stays open
            // and its handler gets the error text.
            auth.finish()
        } catch (e: CommException) {
            e.printStackTrace()
            val msg: Message = frmAuth.getHandler(auth).obtainMessage(
                frmAuth.getSuccessCode(),
                "Ошибка подключения!"
            )
            msg.sendToTarget()
        }
    }
}
