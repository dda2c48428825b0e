/*
 * Dialog button listener with no state that dismisses the clicked dialog; one shared INSTANCE
 * serves every dialog using it.
 */
package rhen.taxiandroid.ngui;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {
    public static final DismissOnClickListener INSTANCE = new DismissOnClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
