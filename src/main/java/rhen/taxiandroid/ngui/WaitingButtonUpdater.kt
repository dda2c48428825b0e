package rhen.taxiandroid.ngui

import android.graphics.PorterDuff
import android.widget.Button
import lime.taxi.driver.id175.R

internal class WaitingButtonUpdater constructor(private val menu: frmGPSMeter) : Runnable {
    override fun run() {
        // The waiting button is tinted orange while the meter waits before the trip, otherwise the
        // tint is cleared. This must run on the UI thread.
        if (menu.gpsMeter.isWaitBeforeTrip()) {
            val btn = menu.findViewById<Button>(ViewIds.btnWaiting)
            btn.getBackground().setColorFilter(menu.getResources().getColor(R.color.Orange60), PorterDuff.Mode.SRC_ATOP)
        } else {
            val btn = menu.findViewById<Button>(ViewIds.btnWaiting)
            btn.getBackground().clearColorFilter()
        }
    }
}
