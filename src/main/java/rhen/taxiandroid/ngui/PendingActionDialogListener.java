/*
 * Dialog listener that ends the trip on the GPS meter of the screen owning the
 * TripActionClickListener, using the meter's own current time as the finish time. It does not
 * dismiss the dialog.
 */
package rhen.taxiandroid.ngui;

import android.content.DialogInterface;

final class PendingActionDialogListener implements DialogInterface.OnClickListener {

    final TripActionClickListener owner;

    PendingActionDialogListener(TripActionClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.owner.getGpsMeter().finishTrip(this.owner.owner.getGpsMeter().getCurrentTime());
    }
}
