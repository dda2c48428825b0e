/*
 * UI-thread step of OrderAcceptTimerTask that refreshes the screen's timer first and then calls
 * checkWaitTime on the same screen.
 */
package rhen.taxiandroid.ngui;

final class OrderAcceptUpdater implements Runnable {
    final OrderAcceptTimerTask task;

    OrderAcceptUpdater(OrderAcceptTimerTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.screen.refreshTimer();
        this.task.screen.checkWaitTime();
    }
}
