/*
 * On a positive answer, closes the dialog and starts a FiscalCheckTask for the meter's
 * fiscalFailed value; throws if taskRunner or progressDialog is null.
 */
package rhen.taxiandroid.ngui

import android.content.DialogInterface
import rhen.taxiandroid.system.task.FiscalCheckTask

internal class FiscalReceiptYesListener constructor(private val meter: frmGPSMeter) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        meter.taskRunner!!.start(FiscalCheckTask(meter.fiscalFailed), meter.progressDialog!!)
    }
}
