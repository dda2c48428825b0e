package rhen.taxiandroid.ngui;

import android.content.DialogInterface;

final class GpsMeterRestartConfirmListener implements DialogInterface.OnClickListener {
    final frmGPSMeter meter;

    GpsMeterRestartConfirmListener(frmGPSMeter meter) {
        this.meter = meter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Auto-run is set only around the right-button handler and is cleared before the dialog
        // closes.
        frmGPSMeter.setAutoRun(this.meter, true);
        this.meter.onClickBtnRight(null);
        frmGPSMeter.setAutoRun(this.meter, false);
        dialog.dismiss();
    }
}
