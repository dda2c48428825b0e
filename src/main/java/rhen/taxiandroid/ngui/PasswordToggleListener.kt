/*
 * Shows or hides the password row on frmWelcome as the toggle changes.
 */
package rhen.taxiandroid.ngui

import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import lime.taxi.driver.id175.R

internal class PasswordToggleListener (private val owner: frmWelcome) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(compoundButton: CompoundButton?, checked: Boolean) {
        // Turning the toggle on shows the row, focuses the password field and opens the keyboard.
        // Turning it off hides the row with INVISIBLE, which keeps its layout space, clears the
        // entered password and moves focus back to edPozyvnoi.
        if (checked) {
            var v = owner.findViewById<LinearLayout>(R.id.llPassword)
            v.setVisibility(View.VISIBLE)
            owner.findViewById<EditText>(R.id.edPassword)
					.requestFocus()
            owner.showSoftKeyboard()
        } else {
            var v = owner.findViewById<LinearLayout>(R.id.llPassword)
            v.setVisibility(View.INVISIBLE)
            owner.findViewById<EditText>(R.id.edPassword).setText("")
            owner.findViewById<EditText>(R.id.edPozyvnoi).requestFocus()
        }
    }
}
