/*
 * Dialog listener that dismisses the dialog first and then calls finishTrip on the trip screen, so
 * the dialog is gone before the trip ends.
 */
package rhen.taxiandroid.ngui;

import android.content.DialogInterface;

final class GpsMeterDismissListener implements DialogInterface.OnClickListener {
    final frmGPSMeter meter;

    GpsMeterDismissListener(frmGPSMeter meter) {
        this.meter = meter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.meter.finishTrip();
    }
}
