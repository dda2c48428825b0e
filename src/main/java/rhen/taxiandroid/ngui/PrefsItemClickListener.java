package rhen.taxiandroid.ngui;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import rhen.taxiandroid.system.AppEntry;

final class PrefsItemClickListener implements AdapterView.OnItemClickListener {
    final ProgramChooserClickListener owner;
    final Dialog dialog;

    PrefsItemClickListener(ProgramChooserClickListener owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The clicked row's app supplies the icon and title for display, and its package name is
        // stored as the value. The position must index the prefs adapter.
        AppEntry pkgEntry = frmPrefs.getAppListAdapter(this.owner.prefs).getItem(position);
        frmPrefs.getMapAppPref(this.owner.prefs).setIcon(pkgEntry.getIcon());
        frmPrefs.getMapAppPref(this.owner.prefs).setSummary(pkgEntry.getTitle());
        frmPrefs.getPrefs(this.owner.prefs).setValue(pkgEntry.getPackageName());
        this.dialog.dismiss();
    }
}
