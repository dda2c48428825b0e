/*
 * Binds a ProgressAsyncTask to a ProgressDialog and hands the finished or cancelled task to a
 * ResultCallback. start first cancels and reports any task already running, then starts the new
 * one. Cancelling the dialog cancels the task. attach and detach link and unlink an existing task
 * without restarting it. The constructor needs a non-null dialog, because init dereferences it.
 */
package rhen.taxiandroid.system.task

import android.app.ProgressDialog
import android.content.DialogInterface

class ProgressTaskHandler(private val listener: ResultCallback, progressDialog: ProgressDialog?) :
    CompletionListener, DialogInterface.OnCancelListener {
    private var dialog: ProgressDialog? = null

    var task: ProgressAsyncTask? = null
        private set

    fun attach(instance: Any) {
        if (instance is ProgressAsyncTask) {
            task = instance
            instance.setListener(this)
        }
    }

    /**
     * Only unhooks the listener; the task stays in the field and is returned so it can be attached
     * again.
     */
    fun detach(): Any? {
        if (task != null) {
            task!!.setListener(null)
        }
        return task
    }

    override fun onCancel(dialog: DialogInterface) {
        if (task != null) {
            // cancel(true) interrupts the background work, and AsyncTask then calls onCancelled
            // instead of onPostExecute, so onComplete does not follow.
            task!!.cancel(true)
            listener.onResult(task!!)
        }
        task = null
    }

    override fun onComplete() {
        try {
            this.dialog!!.dismiss()
        } catch (e: Exception) {
            // a missing or already closed dialog is ignored
        }

        // Requires a current task, which start or attach sets; the callback gets it before the
        // field is cleared.
        listener.onResult(task!!)
        task = null
    }

    fun start(asyncTask: ProgressAsyncTask, pd: ProgressDialog) {
        if (this.task != null) {
            this.task!!.cancel(true)
            this.listener.onResult(this.task!!)
            this.task = null
        }
        dialog = pd
        pd.setOnCancelListener(this)
        task = asyncTask
        asyncTask.setListener(this)
        asyncTask.execute()
    }

    override fun onProgress(message: String, progress: Int) {
        if (task != null) {
            if (dialog != null && !dialog!!.isShowing) {
                dialog!!.show()
            }
            // Any update for a current task shows the dialog; only values other than -1 and 0 move
            // the bar, for example 42.
            if (progress == -1 || progress == 0) {
                return
            }

            if (dialog != null && dialog!!.isShowing) {
                dialog!!.progress = progress
            }
        }
    }

    init {
        this.dialog = progressDialog
        this.dialog!!.setOnCancelListener(this)
    }
}
