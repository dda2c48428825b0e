/*
 * Runnable that calls startLoading on its ProgressBaseActivity when it is posted or run.
 */
package rhen.taxiandroid.ngui;

final class StartLoadingTask implements Runnable
{
   final ProgressBaseActivity loader;

   @Override
   public final void run()
   {
      loader.startLoading();
   }

   StartLoadingTask( ProgressBaseActivity loader )
   {
      this.loader = loader;
   }
}
