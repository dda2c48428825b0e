/*
 * Click handler on the welcome screen that starts registration once permissions allow it.
 * Otherwise it opens the permission info screen with the register request code.
 */
package rhen.taxiandroid.ngui;

import android.os.Build;
import android.view.View;

import rhen.taxiandroid.system.PermissionHelper;

final class PermissionClickListener implements View.OnClickListener
{
   final frmWelcome welcome;

   @Override
   public final void onClick( View v )
   {
      // Below API 23, permissions are granted at install, so registration starts with no runtime
      // request.
      if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M )
      {
         welcome.startRegister();
      }
      else
      {
         boolean granted = PermissionHelper.INSTANCE.requestPermissions( welcome, welcome.getRequiredPermissions(), null, false );
         if( granted )
         {
            welcome.startRegister();
         }
         else
         {
            // If the request does not report the permissions as granted, registration waits behind
            // the permission info screen.
            welcome.startPermissionInfo( frmWelcome.Companion.getRequestRegister() );
         }
      }
   }

   PermissionClickListener( frmWelcome welcome )
   {
      this.welcome = welcome;
   }
}
