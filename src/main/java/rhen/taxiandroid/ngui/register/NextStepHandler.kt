/*
 * On any message, opens a new registration screen with the next step number under
 * "param_current_step", so step 2 opens step 3. It then dismisses the current progress dialog.
 */
package rhen.taxiandroid.ngui.register

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message

internal class NextStepHandler(private val registerScreen:frmRegister):Handler() {
    override fun handleMessage(msg: Message) {
        val bundle:Bundle=Bundle()
        bundle.putInt("param_current_step",registerScreen.stepNumber + 1)
        val registerIntent=Intent(registerScreen,frmRegister::class.java).putExtras(bundle)
        // This screen is not finished here, so it stays beneath the new one.
        registerScreen.startActivity(registerIntent)
        val progress:ProgressDialog?=registerScreen.progressDialog
        if (progress != null)
            progress.dismiss()

    }

}
