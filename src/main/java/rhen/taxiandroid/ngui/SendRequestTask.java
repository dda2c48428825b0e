/*
 * Runnable that builds an UpdateTask from the welcome screen's prefs and starts it through its
 * async task manager with its progress dialog.
 */
package rhen.taxiandroid.ngui;

import rhen.taxiandroid.system.task.UpdateTask;

final class SendRequestTask implements Runnable
{
   final frmWelcome welcome;

   @Override
   public final void run()
   {
      UpdateTask task = new UpdateTask( welcome.getPrefs() );
      welcome.getAsyncTaskManager().start( task, welcome.getProgressDialog() );
   }

   SendRequestTask( frmWelcome welcome )
   {
      this.welcome = welcome;
   }
}
