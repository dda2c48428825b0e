/*
 * On each click of the view it is attached to, passes the current checked state of the rbDisp
 * radio button to frmInputText.setDispatcherMode.
 */
package rhen.taxiandroid.ngui

import android.view.View
import android.widget.RadioButton
import lime.taxi.driver.id175.R

internal class DispCheckListener (private val owner: frmInputText) : View.OnClickListener {
    override fun onClick(v: View) {
        val checked = owner.findViewById<RadioButton>(R.id.rbDisp).isChecked
        owner.setDispatcherMode(checked)
    }
}
