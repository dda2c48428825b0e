/*
 * Runnable that, when run, clears the pin-requested flag on the frmAuth it was built with.
 */
package rhen.taxiandroid.ngui;

final class AuthResetTask implements Runnable
{
   final frmAuth auth;

   @Override
   public final void run()
   {
      auth.setPinRequested( false );
   }

   AuthResetTask( frmAuth auth )
   {
      this.auth = auth;
   }
}
