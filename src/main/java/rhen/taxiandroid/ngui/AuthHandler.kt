/*
 * Reacts to messages posted on the auth screen's looper. On the success code it dismisses that
 * screen's progress dialog, if there is one, and shows the message payload as a toast.
 */
package rhen.taxiandroid.ngui

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.Toast

class AuthHandler internal constructor(private val auth: frmAuth, looper: Looper) : Handler(looper) {

    override fun handleMessage(msg: Message) {
        if (msg.what == frmAuth.successCode) {
            val progressDialog = auth.progressDialog
            if (progressDialog != null) progressDialog.dismiss()
            Toast.makeText(auth, msg.obj.toString(), Toast.LENGTH_SHORT).show()
        }
    }
}
