package app.gps.trip

import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * Shows the tracker's messages (arg1 = 2, obj = text) through the session on the main thread.
 */
internal class TripHandler(private val tracker: GpsTripTracker, looper: Looper) : Handler(looper) {
    override fun handleMessage(msg: Message) {
        if (msg.arg1 == 2 && msg.obj != null) {
            tracker.getSession().showMessage("Внимание", msg.obj.toString())
        }
    }
}
