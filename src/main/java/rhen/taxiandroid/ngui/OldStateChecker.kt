/*
 * Runs for the GPS meter timer. It first refreshes the totals, then checks how old lastDate is
 * and, when that age passes waitLimit, closes all screens through the session.
 */
package rhen.taxiandroid.ngui

import rhen.taxiandroid.system.ServerTime

internal class OldStateChecker constructor(private val holder: GpsMeterTimerTask) : Runnable {
    override fun run() {
        val meter = holder.meter
        meter.updateTotals()
        if (meter.lastDate != null) {
            // Both times are cut to whole seconds. For example, a lastDate 100 s old with a
            // waitLimit of 90 takes the branch.
            if (ServerTime.now().time / 1000 - meter.lastDate!!.time / 1000 > meter.waitLimit()) {
                // Clearing lastDate first makes the close happen once, until lastDate is set
                // again.
                meter.lastDate = null
                meter.logger.debug("CatchError 25 OldState = " + meter.session.clientState.state + ",OldSubState = " + meter.session.clientState.subState)
                meter.session.closeAllAndShowTemp(meter.session.clientState.state, meter.session.clientState.subState)
            }
        }
    }
}
