package rhen.taxiandroid.ngui;

import android.app.Dialog;
import android.view.View;

import rhen.taxiandroid.protocol.District;

/**
 * Switches the session to the chosen district and closes the menu.
 */
final class DistrictSelectListener implements View.OnClickListener
{
   final frmMainMenu menu;
   final Dialog dialog;
   final District district;

   @Override
   public final void onClick( View v )
   {
      dialog.dismiss();
      // The comparison must run before setDistrict; afterwards the two indexes would always match.
      // Only a change of district is reported to analytics.
      if( menu.getSession().getDistrict().getIdx() != district.getIdx() )
         menu.getSession().getTracker().trackChangeDistrict();
      menu.getSession().setDistrict( district );
      menu.finish();
   }

   DistrictSelectListener( frmMainMenu menu, Dialog dialog, District district )
   {
      this.menu = menu;
      this.dialog = dialog;
      this.district = district;
   }
}
