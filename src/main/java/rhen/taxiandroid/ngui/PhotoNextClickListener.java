package rhen.taxiandroid.ngui;

import android.view.View;

final class PhotoNextClickListener implements View.OnClickListener {
    final frmPhotoOsmotr osmotr;

    PhotoNextClickListener(frmPhotoOsmotr osmotr) {
        this.osmotr = osmotr;
    }

    @Override
    public final void onClick(View v) {
        // With only one mode there is nothing to cycle.
        if (frmPhotoOsmotr.getFlashModes(this.osmotr).size() == 1) {
            return;
        }
        // Cycles to the next mode and wraps to the first. With modes [off, auto, on], "on" gives
        // "off", and a mode not in the list gives the first.
        int index = frmPhotoOsmotr.getFlashModes(this.osmotr)
                .indexOf(frmPhotoOsmotr.getFlashMode(this.osmotr));
        index++;
        if (index <= frmPhotoOsmotr.getFlashModes(this.osmotr).size() - 1) {
            frmPhotoOsmotr.setFlashMode(this.osmotr,
                    (String) frmPhotoOsmotr.getFlashModes(this.osmotr).get(index));
        } else {
            frmPhotoOsmotr.setFlashMode(this.osmotr,
                    (String) frmPhotoOsmotr.getFlashModes(this.osmotr).get(0));
        }
        frmPhotoOsmotr.runUpdateFlashIcon(this.osmotr);
        frmPhotoOsmotr.runApplyFlashMode(this.osmotr);
    }
}
