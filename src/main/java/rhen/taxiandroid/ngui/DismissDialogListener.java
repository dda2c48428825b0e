/*
 * Shared, state-free dialog listener whose click always calls dismiss on the dialog passed in;
 * INSTANCE is its one instance.
 */
package rhen.taxiandroid.ngui;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
