package rhen.taxiandroid.ngui;

import android.app.Dialog;
import android.view.View;

/**
 * Confirmation "no" button: closes the dialog, then sends the flag as false.
 */
final class ConfirmFalseListener implements View.OnClickListener
{
   final Dialog dialog;
   final frmMainMenu menu;

   @Override
   public final void onClick( View v )
   {
      dialog.dismiss();
      menu.sendFlag( false );
   }

   ConfirmFalseListener( Dialog dialog, frmMainMenu menu )
   {
      this.dialog = dialog;
      this.menu = menu;
   }
}
