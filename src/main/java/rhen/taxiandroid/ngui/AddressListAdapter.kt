/*
 * Feeds a list of address records to a list view and draws each one as a large bold button whose
 * label gives its place in the route. Instances come only from create, which builds the adapter
 * and stores the list. Each button keeps its record in its tag, and AddressClickListener reads it
 * back on a tap and sends it to the AddressChooser given at creation.
 */
package rhen.taxiandroid.ngui

import android.app.Activity
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.Button
import rhen.taxiandroid.comm.Session
import rhen.taxiandroid.protocol.AddressRecord

class AddressListAdapter : BaseAdapter {
    private val activity: Activity
    private val session: Session
    private val chooser: AddressChooser
    private val helper: AppChooserAdapter
    private var addresses: List<AddressRecord> = ArrayList()

    /**
     * Private so that create is the only way in, which makes sure the address list is set before
     * the adapter is used.
     */
    private constructor(activity: Activity, session: Session, chooser: AddressChooser) {
        this.activity = activity
        this.session = session
        this.chooser = chooser
        helper = AppChooserAdapter.buildAdapter(this.activity, this.session)
    }

    override fun getCount(): Int {
        return addresses.size
    }

    override fun getItem(i: Int): Any {
        return addresses[i]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(i: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(i) as AddressRecord
        // Index 0 is always the pickup label. With three or more addresses, each destination is
        // numbered by its index: with three, index 1 gets "Куда 1:" and index 2 gets "Куда 2:".
        // With exactly two, index 1 gets "Куда :" with no number.
        val addressName = (if (i == 0) "Откуда:" else if (addresses.size > 2) "Куда $i:" else "Куда :")
        val btn: Button
        // A recycled view is cast straight to Button, so every view this list recycles must have
        // come from this method.
        if (convertView == null) {
            btn = Button(activity)
            btn.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            btn = convertView as Button
        }
        btn.setTypeface(null, Typeface.BOLD)
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
        btn.text = addressName + " " + item.name
        btn.minLines = 2
        // The record is put in the tag on every bind, so a recycled button always hands its
        // current position's record to the click listener.
        btn.tag = item
        btn.setOnClickListener(AddressClickListener(this, addressName, item))
        return btn
    }

    companion object {

        fun create(act: Activity, list: List<AddressRecord>, session: Session, addressChooser: AddressChooser): AddressListAdapter {
            val adapter = AddressListAdapter(act, session, addressChooser)
            setAddresses(adapter, list)
            return adapter
        }

        internal fun getChooser(adapter: AddressListAdapter): AddressChooser {
            return adapter.chooser
        }

        /**
         * Stores the given list by reference and does not notify observers, so it only works
         * before the adapter is handed out, as in create.
         */
        private fun setAddresses(adapter: AddressListAdapter, list: List<AddressRecord>) {
            adapter.addresses = list
        }
    }

    interface AddressChooser {
        fun choose(addr: AddressRecord)
    }
}
