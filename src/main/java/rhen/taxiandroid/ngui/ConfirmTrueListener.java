package rhen.taxiandroid.ngui;

import android.app.Dialog;
import android.view.View;

/**
 * Confirmation "yes" button: closes the dialog, then sends the flag as true.
 */
final class ConfirmTrueListener implements View.OnClickListener
{
   final Dialog dialog;
   final frmMainMenu menu;

   @Override
   public final void onClick( View v )
   {
      dialog.dismiss();
      menu.sendFlag( true );
   }

   ConfirmTrueListener( Dialog dialog, frmMainMenu menu )
   {
      this.dialog = dialog;
      this.menu = menu;
   }
}
