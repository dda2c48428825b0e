/*
 * Click listener that opens the navigation app chooser, passing in the address screen, its app
 * list adapter and the session prefs.
 */
package rhen.taxiandroid.ngui;

import android.view.View;

final class ChooseAddressClickListener implements View.OnClickListener {
    final frmChooseAddress screen;

    ChooseAddressClickListener(frmChooseAddress screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(View v) {
        // The last five arguments (an empty string, 0.0, 0.0, true, false) are the same fixed
        // values on every click.
        AppChooserAdapter.NavigationLauncher.navigateWithChooser(
            this.screen,
            frmChooseAddress.getAppListAdapter(this.screen),
            this.screen.getSession().getPrefs(),
            "",
            0.0,
            0.0,
            true,
            false
        );
    }
}
