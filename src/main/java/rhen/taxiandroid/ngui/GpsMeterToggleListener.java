/*
 * Click listener that flips the meter's wait-before-trip flag, so true becomes false and false
 * becomes true, then redraws the trip screen's buttons to match.
 */
package rhen.taxiandroid.ngui;

import android.view.View;

final class GpsMeterToggleListener implements View.OnClickListener {
    final frmGPSMeter meter;

    GpsMeterToggleListener(frmGPSMeter meter) {
        this.meter = meter;
    }

    @Override
    public final void onClick(View v) {
        this.meter.getGpsMeter().setWaitBeforeTrip(!this.meter.getGpsMeter().isWaitBeforeTrip());
        this.meter.updateButtons();
    }
}
