/*
 * Timer task that runs on the java.util.Timer thread. On each tick it posts a
 * ConnectionStatusUpdater to the connection status text view, so the update runs on the UI thread.
 */
package rhen.taxiandroid.ngui;

import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public final class ConnectingTimerTask extends TimerTask {
    final Timer timer;
    final frmConnecting connecting;

    ConnectingTimerTask(Timer timer, frmConnecting connecting) {
        this.timer = timer;
        this.connecting = connecting;
    }

    @Override
    public void run() {
        TextView tvConnection = (TextView) this.connecting.findViewById(ViewIds.tvConnection);
        tvConnection.post(new ConnectionStatusUpdater(this));
    }
}
