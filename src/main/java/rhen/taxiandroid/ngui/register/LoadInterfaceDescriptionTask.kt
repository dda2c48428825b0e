package rhen.taxiandroid.ngui.register

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import lime.taxi.driver.id175.R
import rhen.taxiandroid.register.RegisterDataHolder
import rhen.taxiandroid.register.result.RegisterData
import rhen.taxiandroid.register.result.RegisterInterfaceDescription

/**
 * Loads the form description for the applicant's data into RegisterDataHolder, which the stored data
 * is checked against and the form is built from.
 */
internal class LoadInterfaceDescriptionTask(private val info: frmRegisterInfo, private val data: RegisterData) : Runnable {
    override fun run() {
        if (load()) info.interfaceHandler.sendEmptyMessage(200)
    }

    /** false when the description could not be had; the error is then shown. */
    fun load(): Boolean = try {
        val body = info.fetchBody(info.getString(R.string.register_url) + info.interfaceDescrPath + "?requestid=" + data.requestId)
        RegisterDataHolder.registerInterfaceDescription = jacksonObjectMapper().readValue(body, RegisterInterfaceDescription::class.java)
        true
    } catch (e: Exception) {
        info.sendDescrError("Ошибка получения формы регистрации")
        false
    }
}
