package rhen.taxiandroid.ngui;

import android.app.Dialog;
import android.view.View;

/**
 * Shared across several menu dialogs; stores one fixed choice string and then closes the menu
 * screen.
 */
final class DismissAndSelectListener implements View.OnClickListener
{
   final frmMainMenu menu;
   final String choice;
   final Dialog dialog;

   @Override
   public final void onClick( View v )
   {
      // The dialog is dismissed before finish(); finishing an activity while its dialog is still
      // showing leaks the dialog window.
      dialog.dismiss();
      rhen.taxiandroid.system.TaxiSettings settings = menu.getPrefs();
      // The choice is saved before finish(), so whoever receives control next sees the new value.
      settings.setThemeMode( choice );
      menu.finish();
   }

   DismissAndSelectListener( frmMainMenu menu, String choice, Dialog dialog )
   {
      this.menu = menu;
      this.choice = choice;
      this.dialog = dialog;
   }
}
