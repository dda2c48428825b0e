package rhen.taxiandroid.ngui.register

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import rhen.taxiandroid.register.RegisterDataHolder
import rhen.taxiandroid.register.result.RegisterStatus

/**
 * Asks the server for the status of the stored application. With none stored the applicant is new:
 * the form is loaded and opens at step 1.
 */
internal class StatusRequestTask(private val info: frmRegisterInfo) : Runnable {
    override fun run() {
        val data = info.settings.getRegisterData()
        if (data == null) {
            if (LoadInterfaceDescriptionTask(info, RegisterDataHolder.registerData).load())
                info.runOnUiThread { if (!info.isFinishing) info.openRegisterStep() }
            info.interfaceHandler.sendEmptyMessage(200)
            return
        }
        try {
            info.sendStatusOk(jacksonObjectMapper().readValue(info.fetchStatus(data.requestId), RegisterStatus::class.java))
        } catch (e: Exception) {
            info.sendStatusError("Ошибка получения статуса регистрации")
        }
    }
}
