package rhen.taxiandroid.ngui;

/**
 * Runs the loader's failure handling off the UI thread and hands dialog cleanup back to the
 * handler.
 */
public final class WorkerThread extends Thread
{
   final ProgressBaseActivity loader;

   @Override
   public void run()
   {
      loader.onLoadFailed();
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
