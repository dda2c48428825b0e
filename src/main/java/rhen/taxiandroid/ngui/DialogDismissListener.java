/*
 * Single shared dialog button listener with no state; a click on any button it is attached to
 * dismisses that dialog.
 */
package rhen.taxiandroid.ngui;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    public static final DialogDismissListener INSTANCE = new DialogDismissListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
