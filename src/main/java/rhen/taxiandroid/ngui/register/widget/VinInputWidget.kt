/*
 * Wraps a VIN text field and uses the field's hint as the label in error messages. Validation
 * trims and upper-cases the input. An empty required field turns the hint red, and a value the
 * spec's valid check rejects turns the text red; clearError resets both colours. getData reports
 * the raw field text, and views are found through a lazily built id cache.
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
import rhen.taxiandroid.register.spec.InputVehicleVin

class VinInputWidget (
        context: Context,
        val descrView: InputVehicleVin,
        attrs: AttributeSet? = null
) : LinearLayout(context, attrs), ElementWidget {
    private var viewCache: HashMap<Int, View?>? = null

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.input_autovin_widget, this)
    }

    override fun toPx(context: Context, dp: Int): Int {
        return ElementWidget.ElementWidgetDefaults.toPx(this, context, dp)
    }

    override fun validationMessage() : String {
        var errorString = StringBuilder()
        // The upper-casing applies only to the check, so "abc" is validated as "ABC" while getData
        // still returns "abc".
        val vin = (findCachedView(ViewIds.edVin) as EditText).text.toString().trim().toUpperCase()
        when {
            // An empty field shows its hint, so the hint is coloured here. In the next branch the
            // field holds text, so the text colour is changed instead.
            descrView.required && vin == "" -> {
                errorString.append((findCachedView(ViewIds.edVin) as EditText).hint).append(", ")
                (findCachedView(ViewIds.edVin) as EditText).setHintTextColor(Color.RED)
            }
            vin != "" && !descrView.valid(vin) -> {
                (findCachedView(ViewIds.edVin) as EditText).setTextColor(Color.RED)
                // For example, a hint of "VIN" gives "VIN введен некорректно, ", which ends in a
                // separator like the other fragments.
                errorString.append((findCachedView(ViewIds.edVin) as EditText).hint)
                        .append(" введен некорректно, ")
            }
        }
        return errorString.toString()
    }

    override fun getData() : ElementData {
        return ElementData(descrView.id, (findCachedView(ViewIds.edVin) as EditText).text.toString())
    }

    override fun clearError() {
        (findCachedView(ViewIds.edVin) as EditText).setHintTextColor(Color.GRAY)
        (findCachedView(ViewIds.edVin) as EditText).setTextColor(Color.BLACK)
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

    /**
     * Data that is not text, or is null, clears the field.
     */
    fun setData (elementData : ElementData) {
        (findCachedView(ViewIds.edVin) as EditText).setText(elementData.data as? CharSequence ?: "")
    }

    fun setRemark (remark: String) {
        val remarkSlot = (findCachedView(ViewIds.tvRemark) as TextView)
        remarkSlot.text = remark
        remarkSlot.visibility = View.VISIBLE
    }
}
