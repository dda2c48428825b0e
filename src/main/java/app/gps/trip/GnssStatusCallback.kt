package app.gps.trip

import android.annotation.TargetApi
import android.location.GnssStatus

/**
 * Satellite status for API 24+, where the app's target SDK refuses GpsStatus listeners: counts the
 * satellites used in the fix, as onGpsStatusChanged does.
 */
@TargetApi(24)
internal class GnssStatusCallback(private val tracker: GpsTripTracker) : GnssStatus.Callback() {
    override fun onSatelliteStatusChanged(status: GnssStatus) {
        var usedCount = 0
        for (i in 0 until status.satelliteCount) {
            if (status.usedInFix(i)) {
                usedCount += 1
            }
        }
        tracker.setSatelliteCount(usedCount)
        tracker.updateGpsState()
    }
}
