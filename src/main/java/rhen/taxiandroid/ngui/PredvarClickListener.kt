/*
 * Handles taps on the status bar's reservation area. When an unfinished order is queued it shows a
 * one-order notice, and in every case it then refreshes the bar.
 */
package rhen.taxiandroid.ngui

import android.view.View
import android.widget.Toast

internal class PredvarClickListener(private val statusBar: StatusBarView) : View.OnClickListener {

    override fun onClick(v: View?) {
        val session = StatusBarView.getPrefs(statusBar).session!!
        if (session.clientState.isHasNotCompleteOrder) {
            Toast.makeText(statusBar.context, "У Вас в очереди 1 подтвержденный заказ", Toast.LENGTH_LONG).show()
        }
        statusBar.refresh()
    }
}
