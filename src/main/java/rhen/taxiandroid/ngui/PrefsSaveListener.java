package rhen.taxiandroid.ngui;

import android.content.DialogInterface;

final class PrefsSaveListener implements DialogInterface.OnClickListener {
    final frmPrefs prefs;

    PrefsSaveListener(frmPrefs prefs) {
        this.prefs = prefs;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The tracker is flushed before the call sign and password are cleared and the screen closes.
        TaxiApplication.Companion.getInstance().getTracker().flush();
        this.prefs.getPrefs().resetSettings();
        this.prefs.finish();
    }
}
