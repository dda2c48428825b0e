/*
 * Clears error labels on the welcome screen whenever a watched field changes. The password and
 * tvPozivnoyError labels always hide. The connection error hides only while
 * welcome.connectErrorShown is false, so a flagged connection error stays visible through edits.
 * The before and after callbacks do nothing.
 */
package rhen.taxiandroid.ngui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

internal class WelcomeTextWatcher(welcome: frmWelcome) : TextWatcher {
    private val welcome: frmWelcome = welcome

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (!welcome.connectErrorShown) {
            (welcome.findViewById<View?>(
                ViewIds.tvConnectError
            ) as TextView).setVisibility(View.INVISIBLE)
        }
        (welcome.findViewById<View?>(ViewIds.tvPasswordError) as TextView).setVisibility(
            View.INVISIBLE
        )
        (welcome.findViewById<View?>(ViewIds.tvPozivnoyError) as TextView).setVisibility(
            View.INVISIBLE
        )
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable) {

    }
}
