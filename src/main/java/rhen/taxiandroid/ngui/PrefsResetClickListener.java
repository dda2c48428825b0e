/*
 * Click listener that clears the chosen map app. It sets the saved package to null, removes the
 * preference icon, sets the summary to the "not chosen" text, then closes the dialog.
 */
package rhen.taxiandroid.ngui;

import android.app.Dialog;
import android.view.View;

final class PrefsResetClickListener implements View.OnClickListener {
    final ProgramChooserClickListener owner;
    final Dialog dialog;

    PrefsResetClickListener(ProgramChooserClickListener owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // These are the same three values that PrefsItemClickListener fills in from a picked app.
        this.owner.getPrefs().getPrefs().setMapAppPackage(null);
        this.owner.getPrefs().getMapAppPref().setIcon(null);
        this.owner.getPrefs().getMapAppPref().setSummary("Не выбрано");
        this.dialog.dismiss();
    }
}
