/*
 * Click listener that calls switchCamera on the frmPhotoOsmotr screen it was built with; it keeps
 * no state of its own.
 */
package rhen.taxiandroid.ngui;

import android.view.View;

final class PhotoActionClickListener implements View.OnClickListener {
    final frmPhotoOsmotr osmotr;

    PhotoActionClickListener(frmPhotoOsmotr osmotr) {
        this.osmotr = osmotr;
    }

    @Override
    public final void onClick(View v) {
        this.osmotr.switchCamera();
    }
}
