/*
 * Dialog listener that reaches the trip screen through its TripActionClickListener and calls
 * finishTrip on that screen's GPS meter, using the meter's current time. The dialog is not
 * dismissed here.
 */
package rhen.taxiandroid.ngui;

import android.content.DialogInterface;

final class PendingActionStopListener implements DialogInterface.OnClickListener {

    final TripActionClickListener owner;

    PendingActionStopListener(TripActionClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.owner.getGpsMeter().finishTrip(this.owner.owner.getGpsMeter().getCurrentTime());
    }
}
