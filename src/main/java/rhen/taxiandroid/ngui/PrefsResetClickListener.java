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
        // Resets the map app choice to a null value, no icon and the summary "not selected", then
        // closes the chooser dialog.
        frmPrefs.getPrefs(this.owner.prefs).setValue(null);
        frmPrefs.getMapAppPref(this.owner.prefs).setIcon(null);
        frmPrefs.getMapAppPref(this.owner.prefs).setSummary("Не выбрано");
        this.dialog.dismiss();
    }
}
