/*
 * Timer task that, on each tick, uses runOnUiThread to run a GpsMeterCancelButtonUpdater built
 * from this task.
 */
package rhen.taxiandroid.ngui;

import java.util.TimerTask;

public final class GpsMeterMenuTimerTask extends TimerTask {
    final frmGpsMeterMenu menu;

    GpsMeterMenuTimerTask(frmGpsMeterMenu menu) {
        this.menu = menu;
    }

    @Override
    public void run() {
        this.menu.runOnUiThread(new GpsMeterCancelButtonUpdater(this));
    }
}
