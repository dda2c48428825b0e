/*
 * Click listener that moves the camera flash to the next mode in the screen's flash-mode list,
 * wrapping from the last mode to the first, then updates the flash icon and applies the new mode.
 */
package rhen.taxiandroid.ngui;

import android.view.View;

final class PhotoNextClickListener implements View.OnClickListener {
    final frmPhotoOsmotr osmotr;

    PhotoNextClickListener(frmPhotoOsmotr osmotr) {
        this.osmotr = osmotr;
    }

    @Override
    public final void onClick(View v) {
        // With only one mode there is nothing to cycle to, so the click does nothing.
        if (this.osmotr.getFlashModes().size() == 1) {
            return;
        }
        // If the current mode is not in the list, indexOf returns -1 and the increment lands on
        // index 0.
        int index = this.osmotr.getFlashModes()
                .indexOf(this.osmotr.getFlashMode());
        index++;
        // For example, with three modes and the current mode at index 2, index becomes 3, and
        // since 3 <= 2 is false, the first mode is chosen.
        if (index <= this.osmotr.getFlashModes().size() - 1) {
            this.osmotr.setFlashMode(
                    (String) this.osmotr.getFlashModes().get(index));
        } else {
            this.osmotr.setFlashMode(
                    (String) this.osmotr.getFlashModes().get(0));
        }
        this.osmotr.updateFlashIcon();
        this.osmotr.applyFlashMode();
    }
}
