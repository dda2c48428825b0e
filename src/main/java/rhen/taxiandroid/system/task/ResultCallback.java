/*
 * Callback that receives a ProgressAsyncTask through onResult.
 */
package rhen.taxiandroid.system.task;

public interface ResultCallback
{
    void onResult(ProgressAsyncTask asyncTaskWithBarProgress);
}
