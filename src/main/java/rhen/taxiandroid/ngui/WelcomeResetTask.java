/*
 * Runnable that, when run, clears the connect-error-shown flag on the frmWelcome it was built
 * with.
 */
package rhen.taxiandroid.ngui;

final class WelcomeResetTask implements Runnable
{
   final frmWelcome welcome;

   @Override
   public final void run()
   {
      welcome.setConnectErrorShown( false );
   }

   WelcomeResetTask( frmWelcome welcome )
   {
      this.welcome = welcome;
   }
}
