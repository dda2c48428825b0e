/*
 * Builds a form dropdown from a Select spec. The init block inflates the layout, copies listValue,
 * prepends a placeholder item and binds the result through SelectAdapter. Because of that
 * placeholder, spinner position p maps to listValue[p - 1], and getData, setData and
 * validationMessage all rely on this offset. validationMessage turns the name red when nothing is
 * chosen, and clearError sets it back to black.
 */
package rhen.taxiandroid.ngui.register.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import lime.taxi.driver.id175.R
import rhen.taxiandroid.ngui.ViewIds
import rhen.taxiandroid.register.result.ElementData
import rhen.taxiandroid.register.spec.Select
import rhen.taxiandroid.register.spec.SelectValue

class SelectWidget(context: Context, private val select: Select, attrs: AttributeSet? = null)
    : LinearLayout(context, attrs), ElementWidget {

    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.select_widget, this)
        findViewById<TextView>(ViewIds.tvName).text = select.name + ":"
        // Copying keeps the placeholder out of the spec's own list.
        val list = ArrayList(select.listValue)
        val sHint = if (TextUtils.isEmpty(select.hint)) "Не выбрано" else select.hint
        // position 0 holds the "nothing selected" placeholder
        list.add(0, SelectValue("", "-- $sHint --"))
        val spinner = findViewById<Spinner>(ViewIds.spinner)
        val adapter = SelectAdapter(context, android.R.layout.simple_spinner_item, list)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
    }

    val descrView: Select
        get() = select

    private val selectedItemValue: SelectValue
        get() {
            val values = select.listValue
            val spinner = findViewById<Spinner>(ViewIds.spinner)
            // Subtracts one for the placeholder, so position 3 returns listValue[2]. Callers must
            // ensure the position is above 0, because 0 would index -1.
            return values[spinner.selectedItemPosition - 1]
        }

    override fun getData(): ElementData {
            val spinner = findViewById<Spinner>(ViewIds.spinner)
            return if (spinner.selectedItemPosition == 0) {
                // With no selection, this yields an empty id and null data rather than the
                // select's id.
                ElementData("", null)
            } else ElementData(select.id, selectedItemValue.id)
        }
    /**
     * Selects the index plus one of the first entry whose id equals data.data. With no match the
     * spinner returns to the placeholder at 0. For example, a match at listValue index 1 selects
     * position 2.
     */
    fun setData(data: ElementData) {
            var selectedPosition = 0
            for (selectValue in select.listValue) {
                if (selectValue.id == data.data) {
                    selectedPosition = select.listValue.indexOf(selectValue) + 1
                    break
                }
            }
            val spinner = findViewById<Spinner>(ViewIds.spinner)
            spinner.setSelection(selectedPosition)
        }

    override fun validationMessage(): String {
        val sbError = StringBuilder()
        val spinner = findViewById<Spinner>(ViewIds.spinner)
        if (spinner.selectedItemPosition == 0) {
            findViewById<TextView>(ViewIds.tvName).setTextColor(Color.RED)
            // Appends the name followed by a comma and a space, so callers can join messages from
            // several widgets. An empty result means the widget is valid.
            sbError.append(select.name + ", ")
        }
        return sbError.toString()
    }

    fun setRemark(remark: String) {
        val textView = findViewById<TextView>(ViewIds.tvRemark)
        textView.text = remark
        textView.visibility = View.VISIBLE
    }

    override fun clearError() {
        findViewById<TextView>(ViewIds.tvName).setTextColor(Color.BLACK)
    }

    /**
     * Keeps the base ArrayAdapter views but replaces their text with each item's value field, in
     * both the closed spinner and the dropdown.
     */
    inner class SelectAdapter(context: Context, resource: Int, objects: ArrayList<SelectValue>)
        : ArrayAdapter<SelectValue>(context, resource, objects) {
        private val items: List<SelectValue> = objects

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val textView = super.getDropDownView(position, convertView, parent) as TextView
            textView.text = items[position].value
            return textView
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val textView = super.getView(position, convertView, parent) as TextView
            textView.text = items[position].value
            return textView
        }
    }
}
