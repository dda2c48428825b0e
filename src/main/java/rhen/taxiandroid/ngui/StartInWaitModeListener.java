/*
 * Click listener that runs the trip screen's right-button action with waitPrompt set to true, then
 * sets it back to false so that only this call sees it.
 */
package rhen.taxiandroid.ngui;

import android.view.View;

final class StartInWaitModeListener implements View.OnClickListener {
    final frmGPSMeter meter;

    StartInWaitModeListener(frmGPSMeter meter) {
        this.meter = meter;
    }

    @Override
    public final void onClick(View v) {
        this.meter.setWaitPrompt(true);
        this.meter.onClickBtnRight(null);
        this.meter.setWaitPrompt(false);
    }
}
