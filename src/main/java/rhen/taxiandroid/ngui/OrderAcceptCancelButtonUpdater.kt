/*
 * Refreshes the cancel-order button on the accept screen. While time remains before
 * timestampCancelOrderEnabled, the label shows a minutes:seconds countdown, and afterwards the
 * plain label. The button's enabled state follows the order's cancel rules, checked against the
 * session clock.
 */
package rhen.taxiandroid.ngui

import android.widget.Button

internal class OrderAcceptCancelButtonUpdater(private val owner: OrderAcceptMenuTimerTask) : Runnable {
	override fun run() {
		// Whole seconds left, truncated by integer division. For example, 125000 ms gives 125 and
		// shows "02:05"; less than one second gives 0 and the plain label.
		val diff =
			(this.owner.menu!!.orderRecord.timestampCancelOrderEnabled
					- this.owner.menu!!.session.getClock().now()
				.getTime()) / 1000
		if (diff > 0) {
			val minutes = diff / 60L
			val seconds = diff % 60L
			val text = this.owner.menu!!.findViewById<Button>(ViewIds.btnCancelOrder)
			val txt = String.format("Снять заказ\n%02d:%02d", minutes.toInt(), seconds.toInt())
			text.text = txt
		} else {
			val text = this.owner.menu!!.findViewById<Button>(ViewIds.btnCancelOrder)
			text.text = "Снять заказ"
		}

		if (this.owner.menu!!.orderRecord.isCanCancelOrder
			&& this.owner.menu!!.orderRecord
				.isCanCancelOrderWithTime(this.owner.menu!!.session.getClock().now().getTime())
		) this.owner.menu!!.findViewById<Button>(ViewIds.btnCancelOrder).isEnabled =
			true else this.owner.menu!!.findViewById<Button>(ViewIds.btnCancelOrder).isEnabled =
			false
	}
}
