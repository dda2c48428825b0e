/*
 * Click handler that closes its dialog and then calls sendServerFlag with true on the menu.
 */
package rhen.taxiandroid.ngui;

import android.app.Dialog;
import android.view.View;

final class ToggleTrueListener implements View.OnClickListener
{
   final Dialog dialog;
   final frmMainMenu menu;

   @Override
   public final void onClick( View v )
   {
      // The dialog is dismissed before the flag is sent, so it is gone whatever sendServerFlag
      // does.
      dialog.dismiss();
      menu.sendServerFlag( true );
   }
   ToggleTrueListener( Dialog dialog, frmMainMenu menu )
   {
      this.dialog = dialog;
      this.menu = menu;
   }
}
