/*
 * Per-tick countdown for a reserve order offer, run on a java.util.Timer thread. Each tick posts a
 * TimerTextUpdater to the timer view, closes the screen when the timeout has run out, then lowers
 * the timeout by one. For a free order whose reserve is not yet taken, each tick also posts an
 * AcceptButtonUpdater and lowers a separate countdown toward zero.
 */
package rhen.taxiandroid.ngui;

import android.widget.Button;
import android.widget.TextView;

import java.util.TimerTask;

import rhen.taxiandroid.comm.CommException;

public final class ReservPredlagTimerTask extends TimerTask {
    final frmReservOrderPredlag predlag;

    ReservPredlagTimerTask(frmReservOrderPredlag predlag) {
        this.predlag = predlag;
    }

    @Override
    public void run() {
        TextView tvTimer = (TextView) this.predlag.findViewById(ViewIds.tvTimer);
        tvTimer.post(new TimerTextUpdater(this));
        // At exactly zero, a free order just closes; otherwise the offer is refused first
        // (submitDecision(true) sends a negative reply), and send errors are only printed.
        if (this.predlag.getTimeOut() == 0) {
            if (this.predlag.getFreeOrder()) {
                this.predlag.finish();
            } else {
                try {
                    predlag.submitDecision(true);
                } catch (CommException e) {
                    e.printStackTrace();
                }
                this.predlag.finish();
            }
        }
        // A timeout already below zero only calls finish and sends nothing; the decrement below
        // still runs on such ticks.
        if (this.predlag.getTimeOut() < 0) {
            this.predlag.finish();
        }
        // The timeout is read before this decrement, so a value of 2 gives ticks reading 2 and 1,
        // and the close happens on the third tick, when it reads 0.
        this.predlag.setTimeOut(
            this.predlag.getTimeOut() - 1
        );
        if (!this.predlag.getTakenReserve()) {
            if (this.predlag.getFreeOrder()) {
                Button btnAccept = (Button) this.predlag.findViewById(ViewIds.btnAccept);
                btnAccept.post(new AcceptButtonUpdater(this));
                // The countdown stops at zero: a value of 1 becomes 0 and then stays at 0 on later
                // ticks.
                if (this.predlag.getCountdown() > 0) {
                    this.predlag.setCountdown(
                        this.predlag.getCountdown() - 1
                    );
                }
            }
        }
    }
}
