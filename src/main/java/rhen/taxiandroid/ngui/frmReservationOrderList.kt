/*
 * Shows the session's reservation orders in the shared order list screen. Picking a row stores
 * that order in session.reservOrder and opens frmReservOrderPredlag with the "freeorder" flag.
 * When that screen comes back with RESULT_OK for this request code, the list is reloaded through
 * the same handler the refresh button uses.
 */
package rhen.taxiandroid.ngui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import rhen.taxiandroid.protocol.OrderRecord

class frmReservationOrderList : BaseOrderListActivity() {

    private val resultRequestCode = 0x0001

    override fun onItemPicked(position: Int) {
        // The !! assumes the picked position still maps to an item in grid. The order is stored in
        // the session before the next screen is started.
        val reservation = grid.getItem(position)!!
        session.reservOrder = reservation
        val intent = Intent(this, frmReservOrderPredlag::class.java)
            .putExtra("freeorder", true)
        startActivityForResult(intent, resultRequestCode)
    }

    override fun loadOrders(): List<OrderRecord> {
        return session.reservationOrders
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == resultRequestCode) {
            // The refresh button view is looked up only so it can be passed to the click handler,
            // which reloads the orders.
            onClickBtnRefresh(findViewById<Button>(ViewIds.btnRefresh))
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val titleTextView = findViewById<TextView>(ViewIds.tvStoyanName)
        titleTextView.text = "Предварительные заказы"

        prefs = (this.applicationContext as TaxiApplication).prefs
    }
}
