/*
 * Shared, stateless dialog-button handler that dismisses the dialog whichever button was pressed;
 * INSTANCE is the single copy.
 */
package rhen.taxiandroid.ngui.register;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener
{
    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
