/*
 * Handles a tap on an address button by reading the AddressRecord stored in the button's tag and
 * passing it to the owning adapter's AddressChooser.
 */
package rhen.taxiandroid.ngui

import android.view.View
import android.widget.Button
import rhen.taxiandroid.protocol.AddressRecord

internal class AddressClickListener constructor(private val adapter: AddressListAdapter, private val text: String, private val address: AddressRecord) : View.OnClickListener {
    override fun onClick(view: View?) {
        val record = (view as Button).tag as AddressRecord
        AddressListAdapter.getChooser(adapter).choose(record)
    }
}
