/*
 * Runnable that opens a ProgressDialog on the frmPhotoOsmotr screen of its PhotoSendThread and
 * stores the dialog through setProgressDialog. ProgressDialog.show creates a window, so this must
 * run on the UI thread.
 */
package rhen.taxiandroid.ngui;

final class PhotoLoadRunnable implements Runnable {
    final frmPhotoOsmotr.PhotoSendThread owner;

    PhotoLoadRunnable(frmPhotoOsmotr.PhotoSendThread owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.getFrmPhotoOsmotr().setProgressDialog(
            android.app.ProgressDialog.show(this.owner.getFrmPhotoOsmotr(), "Отправка фотографии", "Ожидайте...")
        );
    }
}
