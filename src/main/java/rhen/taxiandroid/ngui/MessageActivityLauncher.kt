/*
 * Opens the message screen only while frmMessage reports at least one active message.
 */
package rhen.taxiandroid.ngui

import android.content.Intent

internal class MessageActivityLauncher constructor(private val activity: BaseActivity) : Runnable {

    override fun run() {
        if (frmMessage.countActiveMessages > 0) {
            // FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the application
            // context, not through an activity.
            val intent = Intent(activity.getBaseContext(), frmMessageRoot::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.getApplication().startActivity(intent)
        }
    }
}
