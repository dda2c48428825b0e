/*
 * Timer task that calls the owner's sendTrips on each run and logs any exception through the
 * owner's log. An exception escaping run would end the Timer's thread.
 */
package rhen.taxiandroid.system;

import java.util.TimerTask;

public final class TripSendTimerTask extends TimerTask {
    final TripSender owner;

    TripSendTimerTask(TripSender owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            this.owner.sendTrips();
        } catch (Exception e) {
            this.owner.getLog().error("timerSendTrips() error ", e);
        }
    }

}
