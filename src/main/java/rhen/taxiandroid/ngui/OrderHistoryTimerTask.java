/*
 * Timer task for the order history screen that, on each tick, posts a HistoryTimerUpdater to the
 * timer text view so the update runs on the UI thread.
 */
package rhen.taxiandroid.ngui;

import android.widget.TextView;

import java.util.TimerTask;

import rhen.taxiandroid.protocol.OrderRecord;

public final class OrderHistoryTimerTask extends TimerTask {
    final frmOrderHistory history;
    /**
     * Order record given at construction; run itself never reads it.
     */
    final OrderRecord record;

    OrderHistoryTimerTask(frmOrderHistory history, OrderRecord record) {
        this.history = history;
        this.record = record;
    }

    @Override
    public void run() {
        TextView tvTimer = (TextView) history.findViewById(ViewIds.tvTimer);
        tvTimer.post(new HistoryTimerUpdater(this));
    }
}
