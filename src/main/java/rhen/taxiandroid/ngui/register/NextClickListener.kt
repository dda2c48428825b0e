/*
 * Handles the forward button of the registration form: when buildMessage returns a non-empty
 * string it shows a warning dialog listing what is missing, otherwise it moves to the next step
 * or, on the last step, saves the form data and submits it.
 */
package rhen.taxiandroid.ngui.register

import android.app.AlertDialog
import android.view.View

/** Обработчик нажатий для перехода вперед */
internal class NextClickListener(val owner: frmRegister) : View.OnClickListener {

    override fun onClick(v: View) {
        val msg = owner.buildMessage()
        if (msg != "") {
            // The dialog is built once and kept on the owner, so later clicks only replace its
            // message before showing it again.
            if (owner.alertDialog == null) {
                owner.alertDialog = AlertDialog.Builder(owner)
                        .setTitle("Внимание!")
                        .setPositiveButton("Ок", DismissDialogListener.INSTANCE)
                        .create()
                owner.alertDialog?.setOnShowListener(ExpandButtonOnShowListener(this))
            }

            owner.alertDialog?.setMessage("Необходимо указать: $msg")
            owner.alertDialog?.show()
        } else {
            // stepNumber equal to screens.size marks the final screen (for example step 3 of 3);
            // run() is called directly rather than on a thread, so elements are stored before
            // submitData.
            if (owner.stepNumber == owner.interfaceDescription.screens.size) {
                SaveAndNavigateTask(owner, NavAction.NONE).run()
                owner.submitData()
            } else {
                owner.runAction(NavAction.NEXT)
            }
        }
    }

}
