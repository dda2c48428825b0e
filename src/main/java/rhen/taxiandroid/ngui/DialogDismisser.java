/*
 * Stateless listener that dismisses the dialog whose button was clicked, whatever the button
 * index; use the shared INSTANCE.
 */
package rhen.taxiandroid.ngui;

import android.content.DialogInterface;

final class DialogDismisser implements DialogInterface.OnClickListener {
    public static final DialogDismisser INSTANCE = new DialogDismisser();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
