/*
 * On any message, dismisses the registration screen's progress dialog if one exists, then finishes
 * that screen.
 */
package rhen.taxiandroid.ngui.register

import android.app.ProgressDialog
import android.os.Handler
import android.os.Message

internal class FinishHandler(private val registerScreen:frmRegister):Handler() {
    override fun handleMessage(msg: Message) {
        val progress:ProgressDialog?=registerScreen.progressDialog
        if (progress != null)
            progress.dismiss()
        registerScreen.finish()
    }

}
