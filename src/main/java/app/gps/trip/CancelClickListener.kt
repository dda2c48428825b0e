package app.gps.trip

import android.content.DialogInterface

/** "Отмена" of the wait dialog: the free-waiting limit is acknowledged. */
internal class CancelClickListener(private val tracker: GpsTripTracker) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        tracker.setLimitReached(false)
        dialog.dismiss()
    }
}
