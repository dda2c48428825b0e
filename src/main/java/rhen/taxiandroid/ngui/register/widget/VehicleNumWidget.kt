/*
 * Shows a vehicle number field from the input_vehicle_num_widget layout and checks it against an
 * InputVehicleNum spec. Validation and getData both upper-case the text, so stored values are in
 * upper case whatever was typed. The header turns red on a failed check and stays red until
 * clearError resets it.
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
import rhen.taxiandroid.register.spec.InputVehicleNum

class VehicleNumWidget @JvmOverloads constructor(
    context: Context, val descrView: InputVehicleNum, attrs: AttributeSet? = null
) : LinearLayout(context, attrs), ElementWidget {
    override fun validationMessage(): String {
        val result = StringBuilder()
        val autoNum = findViewById<EditText>(ViewIds.edAutoNum).text.toString().trim().toUpperCase()
        // header text without its trailing character
        val autoName = findViewById<TextView>(ViewIds.tvHead).text.subSequence(0,
            findViewById<TextView>(ViewIds.tvHead).text.toString().length - 1).toString()
        // The message names the field by its header text minus the last character, so a header
        // "Plate:" gives "Plate, " when the field is required and blank.
        if(descrView.required && autoNum == "" ) {
            result.append("$autoName, ")
            findViewById<TextView>(ViewIds.tvHead).setTextColor(Color.RED)
        } else if (autoNum != "" && !descrView.valid(autoNum)) {
            findViewById<TextView>(ViewIds.tvHead).setTextColor(Color.RED)
            result.append("$autoName введен некорректно, ")
        }
        return result.toString()

    }

    /**
     * The text is upper-cased but not trimmed, so it keeps the surrounding spaces that validation
     * ignored.
     */
    override fun getData(): ElementData {
        return ElementData(
            descrView.id, findViewById<EditText>(ViewIds.edAutoNum).text
                .toString().toUpperCase()
        )
    }

    fun setData(obj: ElementData) {
        // Loaded text is not upper-cased, and a value that is not a CharSequence clears the field.
        findViewById<EditText>(ViewIds.edAutoNum).setText(obj.data as? CharSequence ?: "")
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
            inflate(R.layout.input_vehicle_num_widget, this@VehicleNumWidget)
        }
    }
}
