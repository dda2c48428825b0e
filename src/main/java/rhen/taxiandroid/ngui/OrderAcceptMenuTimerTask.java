/*
 * Timer task that, on each tick, uses runOnUiThread to run an OrderAcceptCancelButtonUpdater built
 * from this task on the accept menu.
 */
package rhen.taxiandroid.ngui;

import java.util.TimerTask;

public final class OrderAcceptMenuTimerTask extends TimerTask {
    final frmOrderAcceptMenu menu;

    OrderAcceptMenuTimerTask(frmOrderAcceptMenu menu) {
        this.menu = menu;
    }

    @Override
    public void run() {
        this.menu.runOnUiThread(new OrderAcceptCancelButtonUpdater(this));
    }
}
