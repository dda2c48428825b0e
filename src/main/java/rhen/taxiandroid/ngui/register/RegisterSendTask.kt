/*
 * Serializes the holder's register data to JSON with a Kotlin-aware Jackson mapper, posts it to
 * the register URL joined with the owner's send path, and parses the reply as a RegisterStatus.
 * The result goes back to the owner in one of three ways: a success message through its handler
 * plus a tracker event, the server's error list, or a generic error text. Any exception while
 * serializing or posting becomes an error message, and the exception text is tracked.
 */
package rhen.taxiandroid.ngui.register

import android.os.Message
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import lime.taxi.driver.id175.R
import rhen.taxiandroid.register.result.RegisterStatus

/**
 * Runnable that sends the register form data
 */

internal class RegisterSendTask (private val owner: frmRegister) : Runnable {
    override fun run() {
        try {
            val dataHolder = owner.registerDataHolder
            val ob = ObjectMapper().registerKotlinModule()
            val data = ob.writeValueAsString(dataHolder.registerData)
            val result = owner.postJson(owner.resources.getString(R.string.register_url) + owner.sendDataPath,
                    data)
            // Stays null when the reply can't be parsed, so an unreadable response reaches the
            // generic error branch instead of the outer catch.
            var status : RegisterStatus? = null
            try {
                status = ObjectMapper().registerKotlinModule().readValue(result, RegisterStatus::class.java)
            } catch (e : Exception) {
            }
            // A submission is taken when the application is now in process; server-supplied errors
            // take precedence over the generic message.
            if (status != null && status.code == RegisterStatus.STATUS_CODE_IN_PROCESS) {
                // The payload is an empty string, so only the what code marks this message as a
                // success.
                val msg: Message = owner.sendDataHandler.obtainMessage(owner.registerSuccessWhat, "")
                msg.sendToTarget()
                owner.tracker.trackRegistrationSuccess()
            } else if (status != null && status.errors.isNotEmpty()) {
                owner.sendErrors(status.errors)
            } else {
                owner.sendMessage("Ошибка отправки данных")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val msg: Message = owner.sendDataHandler.obtainMessage(owner.registerErrorWhat, "Ошибка отправки данных")
            msg.sendToTarget()
            owner.tracker.trackRegistrationError(e.toString())
        }
    }
}
