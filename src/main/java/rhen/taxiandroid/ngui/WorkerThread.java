package rhen.taxiandroid.ngui;

/**
 * Runs the loader's loading off the UI thread and hands showing the data and dialog cleanup back
 * to the handler.
 */
public final class WorkerThread extends Thread
{
   final ProgressBaseActivity loader;

   @Override
   public void run()
   {
      loader.loadInBackground();
      // Nothing is posted once the activity is stopped, so no UI work runs against it.
      if( !ProgressBaseActivity.isStopped( loader ) )
         ProgressBaseActivity.getHandler( loader ).post( new DismissProgressTask( this ) );
   }

   WorkerThread( ProgressBaseActivity loader )
   {
      super();
      this.loader = loader;
   }
}
