/*
 * Parses a small registration form from JSON with Jackson's Kotlin module and feeds value sets to
 * its checkValid. Each test compares the ids of the elements reported as invalid. The form has one
 * screen with a label, a required text input, a required vehicle number, a required select with a
 * single option and an agreement checkbox. Failing ids are expected in the order the form declares
 * them.
 */
package rhen.taxiandroid.register

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import org.junit.Assert.assertEquals
import org.junit.Test
import rhen.taxiandroid.register.result.ElementData
import rhen.taxiandroid.register.result.RegisterData
import rhen.taxiandroid.register.result.RegisterInterfaceDescription

class RegisterValidationTest {
    private val form = ObjectMapper().registerKotlinModule().readValue("""{"screens":[{"views":[
        {"type":"label","id":"l","text":"Анкета","extra":1},
        {"type":"input","id":"fio","name":"ФИО","required":true},
        {"type":"inputVehicleNum","id":"car","required":true},
        {"type":"select","id":"city","name":"Город","required":true,"listValue":[{"id":"1","value":"Москва"}]},
        {"type":"checkAgree","id":"agree","text":"Согласен"}]}]}""", RegisterInterfaceDescription::class.java)

    /**
     * Each pair becomes an ElementData, wrapped in a RegisterData with "r" as its first argument.
     * Only the ids of the reported elements are kept, so the assertions ignore anything else
     * checkValid returns.
     */
    private fun check(vararg data: Pair<String, Any?>) =
        form.checkValid(RegisterData("r", ArrayList(data.map { ElementData(it.first, it.second) }))).map { it.id }

    @Test
    fun filledFormPasses() {
        assertEquals(listOf<String>(), check("fio" to "Иванов", "car" to "А123ВС77", "city" to "1", "agree" to true))
    }

    @Test
    fun emptyRequiredFieldIsReported() {
        // A value that is only a space counts as empty for a required input.
        assertEquals(listOf("fio"), check("fio" to " ", "car" to "А123ВС77", "city" to "1", "agree" to true))
    }

    @Test
    fun wrongValuesAreReported() {
        // "123" is refused as a vehicle number, "9" is not among the select's ids (only "1" is
        // listed), and false on the agreement box fails it. The filled name still passes.
        assertEquals(listOf("car", "city", "agree"), check("fio" to "Иванов", "car" to "123", "city" to "9", "agree" to false))
    }
}
