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
        TextView tvTimer = (TextView) this.predlag.applyOrientation(ViewIds.tvTimer);
        tvTimer.post(new TimerTextUpdater(this));
        // At exactly zero, a free order just closes; otherwise the reserve is accepted first, and
        // send errors are only printed.
        if (frmReservOrderPredlag.getTimeOut(this.predlag) == 0) {
            if (frmReservOrderPredlag.isFreeOrder(this.predlag)) {
                this.predlag.finish();
            } else {
                try {
                    frmReservOrderPredlag.submitDecision(predlag, true);
                } catch (CommException e) {
                    e.printStackTrace();
                }
                this.predlag.finish();
            }
        }
        // Below zero, the screen is closed on every tick.
        if (frmReservOrderPredlag.getTimeOut(this.predlag) < 0) {
            this.predlag.finish();
        }
        // Decremented after the checks, so a start of 2 reaches zero on the third tick.
        frmReservOrderPredlag.setTimeOut(
            this.predlag,
            frmReservOrderPredlag.getTimeOut(this.predlag) - 1
        );
        // For an untaken free order, the accept button is refreshed and the countdown drops by one
        // per tick, never below zero.
        if (!frmReservOrderPredlag.isTakenReserve(this.predlag)) {
            if (frmReservOrderPredlag.isFreeOrder(this.predlag)) {
                Button btnAccept = (Button) this.predlag.applyOrientation(ViewIds.btnAccept);
                btnAccept.post(new ReservPredlagRunnable(this));
                if (frmReservOrderPredlag.getCountdown(this.predlag) > 0) {
                    frmReservOrderPredlag.setCountdown(
                        this.predlag,
                        frmReservOrderPredlag.getCountdown(this.predlag) - 1
                    );
                }
            }
        }
    }
}
