/*
 * Runnable that re-enables the message screen's exit button each time it is run.
 */
package rhen.taxiandroid.ngui

import android.widget.Button

internal class ExitButtonEnabler(private val message: frmMessage) : Runnable {

    override fun run() {
        val exit = message.findViewById<Button>(ViewIds.btnExit)
        exit.isEnabled = true
    }
}
