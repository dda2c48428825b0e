/*
 * Click listener that stores the license as not accepted and closes the screen without setting a
 * result, so the caller gets the activity's default result.
 */
package rhen.taxiandroid.ngui;

import android.view.View;

final class LicenseCancelListener implements View.OnClickListener {
    final frmLicenseInfo info;

    LicenseCancelListener(frmLicenseInfo info) {
        this.info = info;
    }

    @Override
    public final void onClick(View v) {
        frmLicenseInfo.Companion.prefsOf(this.info).setLicenseAccepted(false);
        this.info.finish();
    }
}
