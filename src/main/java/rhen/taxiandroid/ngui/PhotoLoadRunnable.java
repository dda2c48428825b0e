package rhen.taxiandroid.ngui;

final class PhotoLoadRunnable implements Runnable {
    final PhotoSendThread owner;

    PhotoLoadRunnable(PhotoSendThread owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Reaches the photo screen through the send thread and sets its progress dialog.
        frmPhotoOsmotr.setProgressDialog(
            this.owner.owner,
            frmPhotoOsmotr.scheduleSessionCheck()
        );
    }
}
