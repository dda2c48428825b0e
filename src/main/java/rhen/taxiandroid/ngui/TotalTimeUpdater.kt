package rhen.taxiandroid.ngui

/**
 * Posted each second by GpsMeterTimerTask to the UI thread: refreshes cost, distance and time.
 */
internal class TotalTimeUpdater(private val owner: GpsMeterTimerTask) : Runnable {
    override fun run() {
        owner.meter.updateTotals()
    }
}
