/*
 * Refreshes the cancel-order button on the meter menu, showing a countdown to when cancelling
 * unlocks and enabling the button only when the order allows cancelling now.
 */
package rhen.taxiandroid.ngui

import android.widget.Button

internal class GpsMeterCancelButtonUpdater constructor(private val owner: GpsMeterMenuTimerTask) : Runnable {
    override fun run() {
        val menu = owner.menu
        val currTime = menu.session.gpsMeter.getCurrentTime().time
        // Both values are in milliseconds, and integer division gives whole seconds. For example,
        // 125000 ms left becomes 125 s, which is shown as "02:05".
        val remTime = (frmGpsMeterMenu.orderRecordOf(menu).timestampCancelOrderEnabled - currTime) / 1000
        // Once the time is zero or negative, the plain label is shown with no countdown.
        if (remTime > 0) {
            val remMin = remTime / 60
            val remSec = remTime % 60
            val btn = menu.findViewById<Button>(ViewIds.btnCancelOrder)
            btn.text = String.format("Снять заказ\n%02d:%02d", remMin, remSec)
        } else {
            val btn = menu.findViewById<Button>(ViewIds.btnCancelOrder)
            btn.text = "Снять заказ"
        }
        val button = menu.findViewById<Button>(ViewIds.btnCancelOrder)
        button.isEnabled = frmGpsMeterMenu.orderRecordOf(menu).isCanCancelOrder && frmGpsMeterMenu.orderRecordOf(menu).isCanCancelOrderWithTime(menu.session.gpsMeter.getCurrentTime().time)
    }
}
