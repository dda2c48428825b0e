/*
 * Base activity for screens that load data on a worker thread behind an indeterminate, cancelable
 * progress dialog. onCreate posts a start task. startLoading shows the dialog, calls beforeLoad
 * and starts WorkerThread, while subclasses supply the three loading steps. The stopped flag, set
 * in onStop and cleared on each start, together with the companion accessors, lets the helper
 * tasks read the dialog, handler and flag from outside.
 */
package rhen.taxiandroid.ngui

import android.app.ProgressDialog
import android.os.Bundle
import android.os.Handler

abstract class ProgressBaseActivity : BaseActivity() {
    private var progressDialog: ProgressDialog? = null
    /**
     * Handler() binds to the looper of the constructing thread, which for an activity is the main
     * thread.
     */
    private var handler: Handler = Handler()
    private var stopped: Boolean = false

    private fun showProgress() {
        // One dialog is created lazily and reused by later loads; setProgressDialog can replace or
        // clear it.
        if (progressDialog == null) progressDialog = ProgressDialog(this)
        with(progressDialog!!) {
            setMessage("Загрузка данных...")
            setIndeterminate(true)
            setCancelable(true)
            show()
        }
    }

    protected abstract fun loadInBackground()

    protected abstract fun showLoaded()

    protected abstract fun beforeLoad()

    protected fun startLoading() {
        // Cleared before the worker starts, so an earlier onStop does not mark this new load as
        // stopped.
        stopped = false
        showProgress()
        // beforeLoad runs on the calling thread before WorkerThread starts.
        beforeLoad()
        val t = WorkerThread(this)
        t.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // StartLoadingTask is posted once to this thread's looper, so it runs only after onCreate
        // has returned.
        handler.post(StartLoadingTask(this))
    }

    override fun onStop() {
        super.onStop()
        stopped = true
    }

    companion object {
        @JvmStatic
        fun getProgressDialog(activity: ProgressBaseActivity): ProgressDialog? = activity.progressDialog

        @JvmStatic
        fun getHandler(activity: ProgressBaseActivity): Handler = activity.handler

        @JvmStatic
        fun isStopped(activity: ProgressBaseActivity): Boolean = activity.stopped

        @JvmStatic
        fun setProgressDialog(activity: ProgressBaseActivity, dialog: ProgressDialog?) {
            activity.progressDialog = dialog
        }
    }
}
