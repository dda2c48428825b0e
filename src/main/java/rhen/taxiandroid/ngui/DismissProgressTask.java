package rhen.taxiandroid.ngui;

import android.app.ProgressDialog;

/**
 * Posted to the handler after loading. It shows the loaded data and dismisses any progress
 * dialog.
 */
final class DismissProgressTask implements Runnable
{
   final WorkerThread worker;

   @Override
   public final void run()
   {
      // The loaded data is shown even when no dialog is showing.
      worker.loader.showLoaded();
      if( ProgressBaseActivity.getProgressDialog( worker.loader ) != null )
      {
         // dismiss() can throw once the activity's window is gone, so errors are swallowed here.
         try
         {
            ProgressDialog dialog = ProgressBaseActivity.getProgressDialog( worker.loader );
            if( dialog != null )
               dialog.dismiss();
         }
         catch( Exception e )
         {
         }
         // The reference is cleared even if dismiss threw, so no later call tries to dismiss it
         // again.
         ProgressBaseActivity.setProgressDialog( worker.loader, null );
      }
   }

   DismissProgressTask( WorkerThread worker )
   {
      this.worker = worker;
   }
}
