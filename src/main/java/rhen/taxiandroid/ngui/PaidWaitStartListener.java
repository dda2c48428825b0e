/*
 * Dialog listener that runs the trip screen's right-button action with autoRun set to true, resets
 * autoRun to false right after, then dismisses the dialog.
 */
package rhen.taxiandroid.ngui;

import android.content.DialogInterface;

final class PaidWaitStartListener implements DialogInterface.OnClickListener {
    final frmGPSMeter meter;

    PaidWaitStartListener(frmGPSMeter meter) {
        this.meter = meter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.meter.setAutoRun(true);
        // onClickBtnRight gets null as its view argument; autoRun is true only during this call,
        // so ordinary taps on the button see it as false.
        this.meter.onClickBtnRight(null);
        this.meter.setAutoRun(false);
        dialog.dismiss();
    }
}
