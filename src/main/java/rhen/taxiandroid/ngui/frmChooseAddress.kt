/*
 * Shows addresses decoded from the launching intent and opens a navigation app chooser for the one
 * the driver picks. onCreate parses the address list and builds the app chooser adapter. It then
 * either shows the default panel for an empty list or binds the grid, whose adapter calls back
 * into choose. choose may show a warning and then hands the record to
 * AppChooserAdapter.navigateWithChooser through openAddress. That call needs appListAdapter, which
 * onCreate assigns before any grid item can be chosen.
 */
package rhen.taxiandroid.ngui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.Toast
import lime.taxi.driver.id175.R
import rhen.taxiandroid.protocol.AddressRecord
import rhen.taxiandroid.system.Base64Coder

class frmChooseAddress : BaseActivity(), AddressListAdapter.AddressChooser {

    /**
     * Stays empty when the intent has no extras, which makes onCreate show the default panel and
     * leave the grid unbound.
     */
    private var addresses: List<AddressRecord> = ArrayList()
    private lateinit var appListAdapter: AppChooserAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.frmchooseaddress)

        intent.extras?.let {
            // When extras exist, the adrlist key must hold a string; a missing one makes !! throw
            // and the activity fails to start.
            val adrlist: String = it.getString("adrlist")!!
            this.addresses = AddressRecord.parseFromStr(adrlist, Base64Coder.getOrCreateInstance())
        }

        this.appListAdapter = AppChooserAdapter.buildAdapter(this, session)
        if (this.addresses.size == 0) {
            findViewById<LinearLayout>(ViewIds.llDefault).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(ViewIds.llDefault).visibility = View.GONE
            findViewById<GridView>(ViewIds.lvAddress)
                .adapter = AddressListAdapter.create(
                this, this.addresses, this.session, this
            )
        }
        findViewById<Button>(ViewIds.btnDefault).setOnClickListener(ChooseAddressClickListener(this))
        findViewById<Button>(ViewIds.btnCansel).setOnClickListener(ChooseAddressCancelListener(this))
    }

    override fun choose(item: AddressRecord) {
        // A positive accuracy takes precedence over the zero check: a record with accuracy 1 and
        // both coordinates 0.0 gets only the inexact-coordinates toast. Both branches still open
        // the address, so the toasts only warn and never block navigation.
        if (item.accuracy > 0) {
            Toast.makeText(this, "Внимание! Указанный адрес содержит не точные координаты", Toast.LENGTH_LONG).show()
            this.openAddress(item)
        } else {
            if (item.longitude == 0.0 && item.latitude == 0.0) {
                Toast.makeText(this, "Внимание! Координаты адреса неизвестны", Toast.LENGTH_LONG).show()
            }
            this.openAddress(item)
        }
    }

    private fun openAddress(record: AddressRecord) {
        AppChooserAdapter.navigateWithChooser(
            this,
            this.appListAdapter,
            prefs,
            record.name,
            record.latitude,
            record.longitude,
            true,
            true
        )
    }

    companion object {
        @JvmStatic
        fun getAppListAdapter(address: frmChooseAddress): AppChooserAdapter {
            return address.appListAdapter
        }
    }
}
