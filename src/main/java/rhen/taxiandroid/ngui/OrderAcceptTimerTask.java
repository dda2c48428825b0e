/*
 * Timer task that posts an OrderAcceptUpdater to the timer text view on each tick; the updater
 * then refreshes the timer and checks the wait time on the UI thread.
 */
package rhen.taxiandroid.ngui;

import android.widget.TextView;

import java.util.TimerTask;

public final class OrderAcceptTimerTask extends TimerTask {
    final frmOrderAccept screen;

    OrderAcceptTimerTask(frmOrderAccept screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        TextView tvTimer = (TextView) screen.findViewById(ViewIds.tvTimer);
        tvTimer.post(new OrderAcceptUpdater(this));
    }
}
