/*
 * Shared, stateless dialog button listener that dismisses whatever dialog it is attached to; reuse
 * INSTANCE rather than creating new ones.
 */
package rhen.taxiandroid.ngui;

import android.content.DialogInterface;

final class CloseDialogListener implements DialogInterface.OnClickListener {
    public static final CloseDialogListener INSTANCE = new CloseDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
