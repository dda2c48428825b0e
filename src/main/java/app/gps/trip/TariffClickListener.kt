package app.gps.trip

import android.content.DialogInterface

/**
 * "Перейти" of the wait dialog: the meter is set up for the order and the taximeter opens with auto-run
 * (state -5), which starts it in paid waiting when the order allows it.
 */
internal class TariffClickListener(private val tracker: GpsTripTracker) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        tracker.setLimitReached(false)
        dialog.dismiss()
        val session = tracker.getSession()
        val order = session.clientState.orderRecord
        tracker.setTariff(order.tariff)
        tracker.setTripId(order.idx)
        tracker.setLastInfo(order.nameLogo)
        tracker.resetState(true)
        session.setState(-5, 0)
    }
}
