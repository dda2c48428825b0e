/*
 * Timer task that, on each tick, posts a StoyanListUpdater to the grid view so the list refresh
 * runs on the UI thread and not on the timer thread.
 */
package rhen.taxiandroid.ngui;

import android.widget.GridView;

import java.util.TimerTask;

public final class StoyanListTimerTask extends TimerTask {
    final frmStoyanList list;

    StoyanListTimerTask(frmStoyanList list) {
        this.list = list;
    }

    @Override
    public void run() {
        GridView gridView1 = (GridView) this.list.findViewById(ViewIds.gridView1);
        gridView1.post(new StoyanListUpdater(this));
    }
}
