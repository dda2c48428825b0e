package rhen.taxiandroid.ngui.register.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import lime.taxi.driver.id175.R
import rhen.taxiandroid.ngui.ViewIds
import rhen.taxiandroid.register.result.ElementData
import rhen.taxiandroid.register.result.PasportData
import rhen.taxiandroid.register.spec.InputPassport

class PassportWidget @JvmOverloads constructor(
    context: Context, val descrView: InputPassport, attrs: AttributeSet? = null
) : LinearLayout(context, attrs), ElementWidget {
    override fun validationMessage(): String {
        val result = StringBuilder()
        val ser = findViewById<EditText>(ViewIds.edSeries).text.toString().trim()
        // An empty series only marks the header, when required or when the number is filled (getData
        // needs both). The format check runs just for non-empty text, so an empty optional passport passes.
        if((descrView.required || findViewById<EditText>(ViewIds.edNumber).text.isNotBlank()) && ser == "" ) {
            result.append("Серию паспорта, ")
            findViewById<TextView>(ViewIds.tvHead).setTextColor(Color.RED)
        } else {
            if (ser != "" && !descrView.validSeries(ser)) {
                result.append("Серия паспорта введена некорректно, ")
                // Format errors colour the field itself rather than the header, which is why
                // clearError resets all three views.
                findViewById<EditText>(ViewIds.edSeries).setTextColor(Color.RED)
            }
        }
        val num = findViewById<EditText>(ViewIds.edNumber).text.toString().trim()
        if((descrView.required || ser != "") && num == "" ) {
            result.append("Номер паспорта, ")
            findViewById<TextView>(ViewIds.tvHead).setTextColor(Color.RED)
        } else {
            if (num != "" && !descrView.validNumber(num)) {
                result.append("Номер паспорта введен некорректно, ")
                findViewById<EditText>(ViewIds.edNumber).setTextColor(Color.RED)
            }
        }
        return result.toString()

    }
    /**
     * Series and number are stored as JSON of two integers, read from the trimmed text. Empty,
     * non-numeric or out-of-Int-range text makes toInt throw and yields empty data. Leading zeros
     * drop out of the integers: series "0123" is stored as 123; setData pads it back to "0123".
     */
    override fun getData(): ElementData {
        return try {
            val ser = findViewById<EditText>(ViewIds.edSeries).text.toString().trim().toInt()
            val num = findViewById<EditText>(ViewIds.edNumber).text.toString().trim().toInt()
            ElementData(
                descrView.id,
                ObjectMapper()
                    .registerKotlinModule().writeValueAsString(PasportData(ser, num))
            )
        } catch (exc: Exception) {
            ElementData(
                descrView.id, ""
            )
        }
    }

    fun setData(obj: ElementData) {
        try {
            // Reads the JSON written by getData. A non-string data value fails the cast and falls
            // into the catch.
            ObjectMapper()
                .registerKotlinModule()
                .readValue(obj.data as String, PasportData::class.java)
                .let{
                    // validSeries and validNumber take 4 and 6 digits, so the zeros dropped are padded back
                    findViewById<EditText>(ViewIds.edSeries).setText("%04d".format(it.series))
                    findViewById<EditText>(ViewIds.edNumber).setText("%06d".format(it.number))
                }
        } catch (exc: Exception) {
            // missing or unreadable data leaves the fields unchanged
        }
    }

    fun setRemark(remark: String) {
        with(findViewById<TextView>(ViewIds.tvRemark)) {
            text = remark
            visibility = View.VISIBLE
        }
    }

    override fun clearError() {
        findViewById<EditText>(ViewIds.edSeries).setTextColor(Color.BLACK)
        findViewById<EditText>(ViewIds.edNumber).setTextColor(Color.BLACK)
        findViewById<TextView>(ViewIds.tvHead).setTextColor(Color.BLACK)

    }
    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).apply {
            inflate(R.layout.input_pasport_data_widget, this@PassportWidget)
        }
    }
}
