/*
 * Hides the PIN code error label as soon as the field's text changes, unless auth.pinRequested is
 * set; the before and after callbacks do nothing.
 */
package rhen.taxiandroid.ngui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

internal class PicodeTextWatcher(private val auth: frmAuth) : TextWatcher {

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (!auth.pinRequested) {
            auth.findViewById<TextView>(ViewIds.tvPicodeError).visibility = View.GONE
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable) {
    }
}
