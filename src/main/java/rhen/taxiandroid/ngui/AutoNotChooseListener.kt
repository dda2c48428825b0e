/*
 * Hides the tvAutoNotChoose warning on the auth form once any entry is selected, including the
 * first; nothing here shows it again.
 */
package rhen.taxiandroid.ngui

import android.view.View
import android.widget.AdapterView
import android.widget.TextView

class AutoNotChooseListener(private val auth:frmAuth) :AdapterView.OnItemSelectedListener{

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val v:TextView=auth.findViewById(ViewIds.tvAutoNotChoose) as TextView
        v.visibility = View.GONE
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
