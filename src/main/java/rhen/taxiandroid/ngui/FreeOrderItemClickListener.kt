package rhen.taxiandroid.ngui

import android.content.Intent
import android.view.View
import android.widget.AdapterView

internal class FreeOrderItemClickListener(
	private val list: frmFreeOrderList,
	private val adapter: frmFreeOrderList.OrderAdapter
) : AdapterView.OnItemClickListener {
	override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
		// Free-list taps open the offer screen with the "freeorder" flag and then report the open
		// to analytics. Other taps open the history screen for that order.
		if (frmFreeOrderList.isFreeList(this.list)) {
			this.list.session.waitingOrder = this.adapter.getItem(position)
			val intent = Intent(this.list, frmOrderPredlag::class.java).putExtra("freeorder", true)
			this.list.startActivity(intent)
			this.list.session.tracker.trackFreeOrderOpen()
		} else {
			this.list.session.historyOrder = this.adapter.getItem(position)
			val intent = Intent(this.list, frmOrderHistory::class.java)
			this.list.startActivity(intent)
		}
	}
}
