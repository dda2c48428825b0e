/*
 * Runnable that calls updateViewsForMode on its frmPhotoOsmotr screen when run.
 */
package rhen.taxiandroid.ngui;

final class PhotoOsmotrRunnable implements Runnable {
    final frmPhotoOsmotr osmotr;

    PhotoOsmotrRunnable(frmPhotoOsmotr osmotr) {
        this.osmotr = osmotr;
    }

    @Override
    public final void run() {
        this.osmotr.updateViewsForMode();
    }
}
