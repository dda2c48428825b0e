/*
 * Countdown tick for an order offer. Each run posts a PredlagTimerUpdater to the timer view for
 * the UI thread, then checks the screen's remaining timeout. When the timeout is zero or below,
 * the task calls respond and closes the screen; after the check, the timeout is lowered by one.
 */
package rhen.taxiandroid.ngui;

import android.widget.TextView;

import java.util.TimerTask;

import rhen.taxiandroid.comm.CommException;

public final class OrderPredlagTimerTask extends TimerTask {
    final frmOrderPredlag predlag;

    OrderPredlagTimerTask(frmOrderPredlag predlag) {
        this.predlag = predlag;
    }

    @Override
    public void run() {
        TextView tvTimer = (TextView) this.predlag.findViewById(ViewIds.tvTimer);
        tvTimer.post(new PredlagTimerUpdater(this));
        // The timeout is checked before it is lowered, so a timeout of 3 gives ticks reading 3, 2
        // and 1, and respond runs on the fourth tick, when it reads 0.
        if (frmOrderPredlag.getTimeOut(this.predlag) <= 0) {
            try {
                // A CommException from respond is caught and ignored, so finish still runs.
                frmOrderPredlag.respond(predlag, false, 0);
            } catch (CommException e) {
            }
            this.predlag.finish();
        }
        frmOrderPredlag.setTimeOut(this.predlag, frmOrderPredlag.getTimeOut(this.predlag) - 1);
    }
}
