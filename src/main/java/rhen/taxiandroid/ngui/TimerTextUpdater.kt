/*
 * Writes owner.predlag's timeOut into its tvTimer label as seconds; because it changes a view, it
 * must run on the UI thread.
 */
package rhen.taxiandroid.ngui

import android.widget.TextView

internal class TimerTextUpdater constructor(private val owner: ReservPredlagTimerTask) : Runnable {
    override fun run() {
        val predlag = owner.predlag
        val timer = predlag.findViewById<TextView>(ViewIds.tvTimer)
        timer.text = "Таймер: " + predlag.timeOut + " сек."
    }
}
