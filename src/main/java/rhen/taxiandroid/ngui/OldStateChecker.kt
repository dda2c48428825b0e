package rhen.taxiandroid.ngui

import rhen.taxiandroid.system.ServerTime

internal class OldStateChecker constructor(private val holder: GpsMeterTimerTask) : Runnable {
    override fun run() {
        val meter = holder.meter
        meter.updateTotalsOf()
        if (meter.getLastDate() != null) {
            // Compares whole seconds. For example, a last date 100 s ago with a limit of 90
            // triggers the close.
            if (ServerTime.now().time / 1000 - meter.getLastDate()!!.time / 1000 > meter.getWaitLimit()) {
                // Cleared first, so each stale date closes the state only once.
                meter.setLastDate(null)
                meter.getLog().write("CatchError 25 OldState = " + meter.session.getClientState().getState() + ",OldSubState = " + meter.session.getClientState().getSubState())
                meter.session.closeAllAndShowTemp(meter.session.getClientState().getState(), meter.session.getClientState().getSubState())
            }
        }
    }
}
