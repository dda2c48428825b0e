/*
 * Writes the value from frmOrderPredlag.getTimeOut into the offer screen's timer label, in
 * seconds.
 */
package rhen.taxiandroid.ngui

import android.widget.TextView

internal class PredlagTimerUpdater(private val owner: OrderPredlagTimerTask) : Runnable {
	override fun run() {
		val txt =
			"Таймер: " + frmOrderPredlag.getTimeOut(this.owner.predlag) + " сек."
		val text = this.owner.predlag!!.findViewById<TextView>(ViewIds.tvTimer)
		text.setText(txt)
	}
}
