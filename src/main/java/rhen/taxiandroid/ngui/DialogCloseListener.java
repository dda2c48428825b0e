/*
 * Stateless dialog button listener that closes the dialog on any click; the single shared INSTANCE
 * can be attached to many dialogs.
 */
package rhen.taxiandroid.ngui;

import android.content.DialogInterface;

final class DialogCloseListener implements DialogInterface.OnClickListener {
    public static final DialogCloseListener INSTANCE = new DialogCloseListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
