package rhen.taxiandroid.ngui

import android.view.View
import rhen.taxiandroid.system.task.FiscalCheckTask

/**
 * btnFiscal of frmGPSMeter: asks the server for the fiscal receipt behind the progress dialog.
 */
internal class FiscalClickListener(private val meter: frmGPSMeter) : View.OnClickListener {
    override fun onClick(view: View?) {
        meter.taskRunner!!.start(FiscalCheckTask(meter.fiscalFailed), meter.progressDialog!!)
    }
}
