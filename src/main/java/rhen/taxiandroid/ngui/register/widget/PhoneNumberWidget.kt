/*
 * Shows a phone number field from the input_phone_number_widget layout and attaches a
 * DashFormatTextWatcher to its input during init. validationMessage checks the trimmed text
 * against the InputPhoneNumber spec and marks the header red on failure, and the red stays until
 * clearError. getData and setData pass the field text under the spec id.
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
import rhen.taxiandroid.register.spec.InputPhoneNumber

class PhoneNumberWidget @JvmOverloads constructor(
    context: Context, val descrView: InputPhoneNumber, attrs: AttributeSet? = null
) : LinearLayout(context, attrs), ElementWidget {
    override fun validationMessage(): String {
        val result = StringBuilder()
        // Blank text fails only when the field is required, and non-blank text must pass
        // descrView.valid, so an optional empty number gives an empty message.
        findViewById<EditText>(ViewIds.edInput).text.toString().trim().let{ ph ->
            if (descrView.required && ph == "") {
                result.append("Номер телефона, ")
                findViewById<TextView>(ViewIds.tvHead).setTextColor(Color.RED)
            } else if (ph != "" && !descrView.valid(ph)) {
                result.append("Номер телефона введен некорректно, ")
                findViewById<TextView>(ViewIds.tvHead).setTextColor(Color.RED)
            }
        }
        return result.toString()
    }
    /**
     * Returns the field text untrimmed, unlike the trimmed copy checked in validationMessage.
     */
    override fun getData(): ElementData {
        return ElementData(
            descrView.id, findViewById<EditText>(ViewIds.edInput).text.toString()
        )
    }
    fun setData(obj: ElementData) {
        findViewById<EditText>(ViewIds.edInput).setText(obj.data as? CharSequence ?: "")
    }

    fun setRemark(remark: String) {
        with(findViewById<TextView>(ViewIds.tvRemark)) {
            text = remark
            visibility = View.VISIBLE
        }
    }

    override fun clearError() {
        findViewById<TextView>(ViewIds.tvHead).setTextColor(Color.BLACK)
    }

    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).apply {
            inflate(R.layout.input_phone_number_widget, this@PhoneNumberWidget)
        }
        // The watcher is attached only after inflation, because edInput exists only once the
        // layout is inflated; it receives the whole widget.
        val watcher = DashFormatTextWatcher(this)
        findViewById<EditText>(ViewIds.edInput).addTextChangedListener(watcher)
    }
}
