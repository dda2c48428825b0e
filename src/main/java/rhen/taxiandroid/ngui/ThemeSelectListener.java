package rhen.taxiandroid.ngui;

import android.app.Dialog;
import android.view.View;

/**
 * One per button of the theme dialog; stores its fixed theme string and then closes the menu
 * screen.
 */
final class ThemeSelectListener implements View.OnClickListener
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

   ThemeSelectListener( frmMainMenu menu, String choice, Dialog dialog )
   {
      this.menu = menu;
      this.choice = choice;
      this.dialog = dialog;
   }
}
