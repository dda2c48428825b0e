/*
 * Timer task that posts an OldStateChecker to the total-time text view on each tick, so that work
 * runs on the UI thread and not on the timer thread.
 */
package rhen.taxiandroid.ngui;

import android.widget.TextView;

import java.util.TimerTask;

public final class GpsMeterTimerTask extends TimerTask {
    final frmGPSMeter meter;

    GpsMeterTimerTask(frmGPSMeter meter) {
        this.meter = meter;
    }

    @Override
    public void run() {
        TextView tvTotalTime = (TextView) this.meter.findViewById(ViewIds.tvTotalTime);
        tvTotalTime.post(new OldStateChecker(this));
    }
}
