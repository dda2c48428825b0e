/*
 * Click handler that closes its dialog, switches the free-order sound setting off in the menu's
 * prefs, then refreshes the menu to show the new value.
 */
package rhen.taxiandroid.ngui;

import android.app.Dialog;
import android.view.View;

final class DisableSettingListener implements View.OnClickListener
{
   final Dialog dialog;
   final frmMainMenu menu;

   @Override
   public final void onClick( View v )
   {
      dialog.dismiss();
      rhen.taxiandroid.system.TaxiSettings settings = menu.getPrefs();
      settings.setSoundFreeOrder( false );
      menu.refreshMenu();
   }

   DisableSettingListener( Dialog dialog, frmMainMenu menu )
   {
      this.dialog = dialog;
      this.menu = menu;
   }
}
