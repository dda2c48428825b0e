package app.gps.trip

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager
import android.os.Looper

import org.slf4j.LoggerFactory

/**
 * Re-requests GPS updates for the tracker (on the main looper) when no fix has come for a while.
 */
internal class IdleRestartTask(private val tracker: GpsTripTracker) : Runnable {
    @SuppressLint("MissingPermission")
    override fun run() {
        try {
            val lm = tracker.getContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
            lm.removeUpdates(tracker)
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, tracker, Looper.getMainLooper())
        } catch (e: Exception) {
            LoggerFactory.getLogger(IdleRestartTask::class.java).warn("GPS restart failed: {}", e.toString())
        }
    }
}
