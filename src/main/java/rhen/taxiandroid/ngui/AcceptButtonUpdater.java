/*
 * Runnable that ReservPredlagTimerTask posts to the accept button; when run, it calls
 * updateAcceptButton on that task's screen.
 */
package rhen.taxiandroid.ngui;

final class AcceptButtonUpdater implements Runnable {
    final ReservPredlagTimerTask owner;

    AcceptButtonUpdater(ReservPredlagTimerTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.predlag.updateAcceptButton();
    }
}
