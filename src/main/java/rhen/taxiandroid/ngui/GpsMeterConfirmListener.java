/*
 * Dialog listener that switches the trip screen's GPS meter into wait mode and then dismisses the
 * dialog.
 */
package rhen.taxiandroid.ngui;

import android.content.DialogInterface;

final class GpsMeterConfirmListener implements DialogInterface.OnClickListener {
    final frmGPSMeter meter;

    GpsMeterConfirmListener(frmGPSMeter meter) {
        this.meter = meter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Wait mode is set before the dialog closes.
        this.meter.getGpsMeter().setWaitMode(true);
        dialog.dismiss();
    }
}
