package rhen.taxiandroid.ngui;

import android.view.View;

final class GpsMeterRestartListener implements View.OnClickListener {
    final frmGPSMeter meter;

    GpsMeterRestartListener(frmGPSMeter meter) {
        this.meter = meter;
    }

    @Override
    public final void onClick(View v) {
        // The wait prompt flag is raised only while the right-button handler runs.
        frmGPSMeter.setWaitPrompt(this.meter, true);
        this.meter.onClickBtnRight(null);
        frmGPSMeter.setWaitPrompt(this.meter, false);
    }
}
