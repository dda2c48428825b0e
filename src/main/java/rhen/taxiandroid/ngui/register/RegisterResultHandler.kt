/*
 * Handles the registration result. On success it opens the info screen and saves the entered data
 * through TaxiSettings. On error it shows a String payload as a toast and otherwise opens the info
 * screen.
 */
package rhen.taxiandroid.ngui.register

import android.app.ProgressDialog
import android.os.Handler
import android.os.Message
import android.widget.Toast
import rhen.taxiandroid.system.TaxiSettings

internal class RegisterResultHandler(private val registerScreen:frmRegister):Handler() {

    override fun handleMessage(message:Message) {
        if (message.what == registerScreen.registerSuccessWhat) {//успешно
            registerScreen.openInfoActivity()
            val settings:TaxiSettings=TaxiSettings(registerScreen)
            settings.setRegisterData(registerScreen.registerDataHolder.registerData)//сохраняем данные
        }
        if (message.what == registerScreen.registerErrorWhat)
        {//ошибка регистрации
            val obj:Any?=message.obj
            if (obj is String)
                Toast.makeText(registerScreen,obj.toString(),Toast.LENGTH_SHORT).show()
            else
                registerScreen.openInfoActivity()
        }
        // The dialog is dismissed for every message, even one whose what matches neither code.
        val progress:ProgressDialog?=registerScreen.progressDialog
        progress?.dismiss()
    }

}
