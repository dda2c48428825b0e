/*
 * Item listener for the map app picker. It takes the AppEntry at the clicked position from the
 * prefs screen's app list adapter, shows that entry's icon and title on the map app preference,
 * saves its package name and closes the dialog.
 */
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
        AppEntry pkgEntry = this.owner.getPrefs().getAppListAdapter().getItem(position);
        this.owner.getPrefs().getMapAppPref().setIcon(pkgEntry.getIcon());
        this.owner.getPrefs().getMapAppPref().setSummary(pkgEntry.getTitle());
        // Only the package name goes into prefs; the icon and title are set only on the preference
        // entry's display.
        this.owner.getPrefs().getPrefs().setMapAppPackage(pkgEntry.getPackageName());
        this.dialog.dismiss();
    }
}
