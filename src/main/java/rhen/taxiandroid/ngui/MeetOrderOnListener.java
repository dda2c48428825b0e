package rhen.taxiandroid.ngui;

import android.app.Dialog;
import android.view.View;

/**
 * "On" button of the meet-order dialog: closes the dialog, then sends the flag as true.
 */
final class MeetOrderOnListener implements View.OnClickListener
{
   final Dialog dialog;
   final frmMainMenu menu;

   @Override
   public final void onClick( View v )
   {
      dialog.dismiss();
      menu.sendFlag( true );
   }

   MeetOrderOnListener( Dialog dialog, frmMainMenu menu )
   {
      this.dialog = dialog;
      this.menu = menu;
   }
}
