/*
 * Wraps an email text field whose header turns red when validation fails. Validation trims the
 * input and checks the required rule first, then the spec's valid check, returning a fragment
 * ending in ", " or "" when the input passes. getData sends the text as typed, setData restores
 * it, and views are found through a lazily built id cache.
 */
package rhen.taxiandroid.ngui.register.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import lime.taxi.driver.id175.R
import rhen.taxiandroid.ngui.ViewIds
import rhen.taxiandroid.register.result.ElementData
import rhen.taxiandroid.register.spec.InputEmail

class EmailInputWidget (
        context: Context,
        val descrView : InputEmail,
        attrs: AttributeSet? = null
) : LinearLayout(context, attrs), ElementWidget {
    private var viewCache : HashMap<Int, View?>? = null

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.input_email_widget, this)
    }

    override fun toPx(context: Context, dp: Int): Int {
        return ElementWidget.ElementWidgetDefaults.toPx(this, context, dp)
    }

    override fun validationMessage() : String {
        var errorString = StringBuilder()
        // After trimming, input made only of spaces counts as empty for both the required rule and
        // the format check.
        val email = (findCachedView(ViewIds.edEmail) as EditText).text.toString().trim()
        // Only one branch runs. An empty required field reports just "Email", and an empty
        // optional field skips the format check, so "  " with required false gives "".
        when {
            descrView.required && email == "" -> {
                errorString.append("Email").append(", ")
                (findCachedView(ViewIds.tvHead) as TextView).setTextColor(Color.RED)
            }
            email != "" && !descrView.valid(email) -> {
                errorString.append("Email введен некорректно").append(", ")
                (findCachedView(ViewIds.tvHead) as TextView).setTextColor(Color.RED)
            }
        }
        return errorString.toString()
    }

    override fun getData() : ElementData {
        // This text is not trimmed, so spaces that validation ignored still reach the server.
        return ElementData(descrView.id, (findCachedView(ViewIds.edEmail) as EditText).text.toString())
    }

    fun findCachedView (id : Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }

        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun clearError() {
        (findCachedView(ViewIds.tvHead) as TextView).setTextColor(Color.BLACK)
    }

    /**
     * Data that is not text, or is null, clears the field.
     */
    fun setData (elementData : ElementData) {
        (findCachedView(ViewIds.edEmail) as EditText).setText(elementData.data as? CharSequence ?: "")
    }

    fun setRemark (remark: String) {
        val remarkSlot = (findCachedView(ViewIds.tvRemark) as TextView)
        remarkSlot.text = remark
        remarkSlot.visibility = View.VISIBLE
    }
}
