/*
 * Reacts to a driver spinner selection on the auth form. It hides the tvDriverNotChoose warning
 * and shows the PIN panel and keyboard only for a driver that needs a password. It clears the PIN
 * field unless a PIN was requested.
 */
package rhen.taxiandroid.ngui

import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

class DriverSelectListener(private val auth:frmAuth):AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val v:TextView=auth.findViewById(ViewIds.tvDriverNotChoose)as TextView
        v.visibility = View.GONE
        var needPin:Boolean=false
        // position 0 is the placeholder entry, drivers start at 1
        if (position != 0) {
            // The session's driver list must follow the spinner order shifted by one, so position
            // 3 reads driver index 2.
            needPin = auth.session.drivers().get(position - 1).isNeedPassword
        }
        if (needPin) {
            var pl:LinearLayout=auth.findViewById(ViewIds.llPinCode) as LinearLayout
             pl.visibility = View.VISIBLE
            auth.showKeyboard()
        } else {
            var pl:LinearLayout=auth.findViewById(ViewIds.llPinCode)as LinearLayout
            // INVISIBLE rather than GONE keeps the panel's space in the layout.
            pl.visibility = View.INVISIBLE
            auth.hideKeyboard()
        }
        if (!auth.pinRequested) {
            var p:EditText=auth.findViewById(ViewIds.edPinCode)as EditText
            p.setText("")
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
