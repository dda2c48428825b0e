/*
 * Dialog listener that clears the meter's wait-before-trip flag if it is set, then redraws the
 * trip screen's buttons and dismisses the dialog.
 */
package rhen.taxiandroid.ngui;

import android.content.DialogInterface;

final class GpsMeterStopListener implements DialogInterface.OnClickListener {
    final frmGPSMeter meter;

    GpsMeterStopListener(frmGPSMeter meter) {
        this.meter = meter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // This listener only ever clears the flag and never sets it, so repeated clicks leave it
        // false.
        if (this.meter.getGpsMeter().isWaitBeforeTrip()) {
            this.meter.getGpsMeter().setWaitBeforeTrip(false);
        }
        this.meter.updateButtons();
        dialog.dismiss();
    }
}
