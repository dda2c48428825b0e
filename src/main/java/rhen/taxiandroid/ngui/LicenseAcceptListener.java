/*
 * Click listener that records acceptance of the license in prefs, sets RESULT_OK with an empty
 * intent and closes the screen.
 */
package rhen.taxiandroid.ngui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class LicenseAcceptListener implements View.OnClickListener {
    final frmLicenseInfo info;

    LicenseAcceptListener(frmLicenseInfo info) {
        this.info = info;
    }

    @Override
    public final void onClick(View v) {
        frmLicenseInfo.Companion.prefsOf(this.info).setLicenseAccepted(true);
        Intent intent = new Intent();
        // The result is set before finish so that the calling activity receives RESULT_OK.
        this.info.setResult(Activity.RESULT_OK, intent);
        this.info.finish();
    }
}
