package rhen.taxiandroid.register.spec

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import java.io.Serializable

/**
 * One element of a registration screen; the JSON property "type" names its kind.
 * checkValid passes the element's data, or null when the form has none for this id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes(
    JsonSubTypes.Type(value = Label::class, name = "label"),
    JsonSubTypes.Type(value = LabelHtml::class, name = "labelHtml"),
    JsonSubTypes.Type(value = Input::class, name = "input"),
    JsonSubTypes.Type(value = InputNumber::class, name = "inputNumber"),
    JsonSubTypes.Type(value = InputEmail::class, name = "inputEmail"),
    JsonSubTypes.Type(value = InputPhoneNumber::class, name = "inputPhoneNumber"),
    JsonSubTypes.Type(value = InputVehicleNum::class, name = "inputVehicleNum"),
    JsonSubTypes.Type(value = InputVehicleVin::class, name = "inputVehicleVin"),
    JsonSubTypes.Type(value = InputPassport::class, name = "inputPassport"),
    JsonSubTypes.Type(value = Select::class, name = "select"),
    JsonSubTypes.Type(value = LoadImage::class, name = "loadImage"),
    JsonSubTypes.Type(value = Check::class, name = "check"),
    JsonSubTypes.Type(value = CheckAgree::class, name = "checkAgree"),
)
abstract class FormElementSpecification(val id: String) : Serializable {
    open fun valid(data: Any?): Boolean = true

    /** Text data trimmed; null or non-text gives "". */
    protected fun text(data: Any?): String = (data as? String)?.trim() ?: ""
}

class Label(id: String, val text: String, val bold: Boolean = false, val textColor: String = "#000000", val textSize: Int = 14) :
    FormElementSpecification(id)

class LabelHtml(id: String, val text: String) : FormElementSpecification(id)

class Input(id: String, val name: String, val hint: String = "", val required: Boolean = false) : FormElementSpecification(id) {
    override fun valid(data: Any?) = !required || text(data) != ""
}

/** scale is the number of decimals allowed; 0 means an integer. */
class InputNumber(id: String, val name: String, val hint: String = "", val required: Boolean = false, val scale: Int = 0) :
    FormElementSpecification(id) {
    override fun valid(data: Any?): Boolean {
        val s = text(data)
        if (s == "") return !required
        val number = s.replace(',', '.').toBigDecimalOrNull() ?: return false
        return number.scale() <= scale
    }
}

class InputEmail(id: String, val required: Boolean = false) : FormElementSpecification(id) {
    override fun valid(data: Any?) = text(data).let { if (it == "") !required else valid(it) }

    fun valid(email: String) = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email.trim())
}

/** The widget types dashes after the 3rd and 6th digit: 912-345-6789. */
class InputPhoneNumber(id: String, val required: Boolean = false) : FormElementSpecification(id) {
    override fun valid(data: Any?) = text(data).let { if (it == "") !required else valid(it) }

    fun valid(phone: String) = Regex("\\d{10}").matches(phone.trim().replace("-", ""))
}

/** Russian plate, e.g. А123ВС77 or A123BC777 (Cyrillic or Latin look-alike letters). */
class InputVehicleNum(id: String, val required: Boolean = false) : FormElementSpecification(id) {
    override fun valid(data: Any?) = text(data).let { if (it == "") !required else valid(it) }

    fun valid(num: String) =
        Regex("[АВЕКМНОРСТУХABEKMHOPCTYX]\\d{3}[АВЕКМНОРСТУХABEKMHOPCTYX]{2}\\d{2,3}").matches(num.replace(" ", "").uppercase())
}

/** 17 characters, letters I, O and Q excluded. */
class InputVehicleVin(id: String, val required: Boolean = false) : FormElementSpecification(id) {
    override fun valid(data: Any?) = text(data).let { if (it == "") !required else valid(it) }

    fun valid(vin: String) = Regex("[A-HJ-NPR-Z0-9]{17}").matches(vin.trim().uppercase())
}

/** Data is the JSON of PasportData, or "" when the widget could not read the numbers. */
class InputPassport(id: String, val required: Boolean = false) : FormElementSpecification(id) {
    override fun valid(data: Any?) = !required || text(data) != ""

    fun validSeries(series: String) = Regex("\\d{4}").matches(series.trim())

    fun validNumber(number: String) = Regex("\\d{6}").matches(number.trim())
}

/** Data is the id of the chosen SelectValue. */
class Select(id: String, val name: String, val hint: String = "", val required: Boolean = false, val listValue: List<SelectValue> = listOf()) :
    FormElementSpecification(id) {
    override fun valid(data: Any?) = if (data == null || data == "") !required else listValue.any { it.id == data }
}

/** Data is the Base64 JPEG, or null when no photo was taken. */
class LoadImage(id: String, val head: String, val url: String = "", val required: Boolean = false) : FormElementSpecification(id) {
    override fun valid(data: Any?) = !required || text(data) != ""
}

class Check(id: String, val text: String) : FormElementSpecification(id)

/** Must be ticked. */
class CheckAgree(id: String, val text: String) : FormElementSpecification(id) {
    override fun valid(data: Any?) = data == true
}
