package app.gps.trip

import java.util.TimerTask

import org.slf4j.LoggerFactory

import app.gps.meter.GpsMeter
import rhen.taxiandroid.system.TripCalculator

/**
 * The tracker's 1 s tick: times and fare, GPS signal, pending point, the running meter's counters saved,
 * the order's free waiting watched, GPS restarted when it stays silent.
 */
internal class GpsTimerTask(private val tracker: GpsTripTracker) : TimerTask() {
    private val log = LoggerFactory.getLogger(GpsTimerTask::class.java)
    private val store = TripCalculator(tracker.getContext())
    private var waitOrder = 0
    private var waitLeft = 0L

    override fun run() {
        try {
            tracker.updateCurrentDate()
            tracker.updateTotals()
            tracker.updateGpsState()
            tracker.sendPendingGps()
            if (tracker.getState() != GpsMeter.GpsState.none) {
                store.save(tracker)
            }
            if (tracker.getGpsSignal() == GpsMeter.GpsSignal.BadSignal && tracker.getIdleMillis() > 60000) {
                tracker.restartGpsIfIdle()
            }
            checkWaitLimit()
        } catch (e: Exception) {
            log.error("GpsTimerTask", e)
        }
    }

    /** The free waiting of the order runs out once: the limit flag is raised for the order screen. */
    private fun checkWaitLimit() {
        val order = tracker.getSession().clientState.orderRecord
        val left = tracker.getWaitTimeLeft().time
        if (order.idx != waitOrder) {
            waitOrder = order.idx
        } else if (order.idx > 0 && !tracker.isOnTrip() && waitLeft > 0 && left <= 0) {
            tracker.setLimitReached(true)
            if (!order.isCanTaxWaitTime) {
                tracker.warnClientNotExiting()
            }
        }
        waitLeft = left
    }
}
