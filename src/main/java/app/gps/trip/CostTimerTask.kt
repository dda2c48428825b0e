/*
 * Recalculates the tracker's fare on a timer, logging exceptions so none escapes run and ends the
 * Timer thread.
 */
package app.gps.trip

import java.util.TimerTask

import org.slf4j.LoggerFactory

internal class CostTimerTask(private val tracker: GpsTripTracker) : TimerTask() {
    override fun run() {
        try {
            tracker.updateCost(false)
        } catch (e: Exception) {
            LoggerFactory.getLogger(CostTimerTask::class.java).error("CostTimerTask", e)
        }
    }
}
