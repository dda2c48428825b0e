/*
 * Dialog listener that sets the session state again to the state and substate already held in the
 * client state, re-applying the current state rather than changing it.
 */
package rhen.taxiandroid.ngui;

import android.content.DialogInterface;

final class PhotoOsmotrRetryListener implements DialogInterface.OnClickListener {
    final frmPhotoOsmotr osmotr;

    PhotoOsmotrRetryListener(frmPhotoOsmotr osmotr) {
        this.osmotr = osmotr;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.osmotr.getSession().setState(
            this.osmotr.getSession().getClientState().getState(),
            this.osmotr.getSession().getClientState().getSubState()
        );
    }
}
