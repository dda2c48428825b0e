/*
 * When the dialog appears, its positive button is widened to the full width of its parent. The
 * dialog comes from the owner of the NextClickListener host, not from the onShow argument. Each
 * lookup step stops without action if it finds null.
 */
package rhen.taxiandroid.ngui.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.Button;

final class ExpandButtonOnShowListener implements DialogInterface.OnShowListener
{
    final NextClickListener host;

    ExpandButtonOnShowListener(NextClickListener host)
    {
        this.host = host;
    }

    @Override
    public final void onShow(DialogInterface dialog)
    {
        AlertDialog alertDialog = this.host.getOwner().getAlertDialog();
        if (alertDialog != null)
        {
            Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (button != null)
            {
                ViewGroup.LayoutParams buttonParams = button.getLayoutParams();
                if (buttonParams != null)
                {
                    // The existing params object is edited in place, and no setLayoutParams call
                    // follows.
                    buttonParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            }
        }
    }
}
