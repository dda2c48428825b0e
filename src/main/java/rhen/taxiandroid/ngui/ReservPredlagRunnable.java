package rhen.taxiandroid.ngui;

final class ReservPredlagRunnable implements Runnable {
    final ReservPredlagTimerTask owner;

    ReservPredlagRunnable(ReservPredlagTimerTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Runs on the UI thread to refresh the accept button.
        this.owner.predlag.updateAcceptButton();
    }
}
