/*
 * Shows one numeric form field from the input_widget layout, labelled, hinted and typed from an
 * InputNumber spec during init. validationMessage reports a blank required field and turns its
 * label red until clearError resets it. getData and setData move the field text to and from
 * ElementData under the spec id.
 */
package rhen.taxiandroid.ngui.register.widget

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import lime.taxi.driver.id175.R
import rhen.taxiandroid.ngui.ViewIds
import rhen.taxiandroid.register.result.ElementData
import rhen.taxiandroid.register.spec.InputNumber

class NumberWidget @JvmOverloads constructor(
    context: Context, val descrView: InputNumber, attrs: AttributeSet? = null
) : LinearLayout(context, attrs), ElementWidget {
    /**
     * Returns an empty string when the field is valid, otherwise the field name followed by ", ".
     * Whitespace-only text counts as blank, so "  " with the name Year gives "Year, ".
     */
    override fun validationMessage(): String {
        val result = StringBuilder()
        if (descrView.required) {
            val data = findViewById<EditText>(ViewIds.edInput).text.toString()
            if (data.trim() == "") {
              result.append("${descrView.name}, ")
              findViewById<TextView>(ViewIds.tvName).setTextColor(Color.RED)
            }
        }
        return result.toString()
    }

    /**
     * The text is sent untrimmed, so " 12 " keeps its spaces.
     */
    override fun getData(): ElementData {
        return ElementData(
            descrView.id, findViewById<EditText>(ViewIds.edInput).text.toString()
        )
    }

    fun setData(obj: ElementData) {
        // Data that is not a CharSequence, such as a number, clears the field.
        findViewById<EditText>(ViewIds.edInput).setText(obj.data as? CharSequence ?: "")
    }

    fun setRemark(remark: String) {
        with(findViewById<TextView>(ViewIds.tvRemark)) {
            text = remark
            visibility = View.VISIBLE
        }
    }

    override fun clearError() {
        findViewById<TextView>(ViewIds.tvName).setTextColor(Color.BLACK)
    }
    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).apply {
            inflate(R.layout.input_widget, this@NumberWidget)
        }
        findViewById<TextView>(ViewIds.tvName).apply { text = "${descrView.name}:" }
        findViewById<EditText>(ViewIds.edInput).apply { hint = descrView.hint }
        // Scale 0 allows whole numbers only; any other scale adds the decimal-point flag.
        if (descrView.scale == 0) {
            findViewById<EditText>(ViewIds.edInput).inputType = InputType.TYPE_CLASS_NUMBER
        } else {
            findViewById<EditText>(ViewIds.edInput).inputType =
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        }
    }
}
