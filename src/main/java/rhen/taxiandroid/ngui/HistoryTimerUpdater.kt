/*
 * Counts down to the order's finish time plus its waiting minutes, measured against server time,
 * and writes the formatted result into the history screen's timer label.
 */
package rhen.taxiandroid.ngui

import android.widget.TextView

import rhen.taxiandroid.system.ServerTime

internal class HistoryTimerUpdater(private val owner: OrderHistoryTimerTask) : Runnable {
	override fun run() {
		// For example, waiting 5 adds 300000 ms; once the deadline has passed, the value becomes
		// negative.
		val timeLeft: Long = owner.record.finishOrderTime!!.time.plus(
			owner.record.waiting * 60 * 1000
		).minus(ServerTime.now().time)
		owner.history!!.time.setTime(timeLeft)
		val txt = "Таймер: " + owner.history!!.formatElapsed(owner.history!!.time.time)
		val text = owner.history!!.findViewById<TextView>(ViewIds.tvTimer)
		text.text = txt
	}
}
