/*
 * Base AsyncTask that stores its result and forwards progress and completion to one
 * CompletionListener on the UI thread. A listener attached after the task has finished still
 * receives completion from setListener. The listener is dropped after completion or cancellation.
 * The default doInBackground runs ten one-second steps.
 */
package rhen.taxiandroid.system.task

import android.os.AsyncTask
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * monitor asynctask progress and result
 */
open class ProgressAsyncTask : AsyncTask<Void, String, Boolean>() {
    private var result: Boolean? = null
    private var listener: CompletionListener? = null
    protected val log: Logger = LoggerFactory.getLogger(
        this.javaClass
    )
    protected var status = "starting"

    override fun onPostExecute(value: Boolean?) {
        // The result is stored before notifying, so a listener set later still gets onComplete
        // through setListener.
        this.result = value
        if (listener != null) {
            listener!!.onComplete()
        }
        listener = null
    }

    override fun onCancelled() {
        listener = null
    }

    /**
     * Ten steps of about one second each; returns false on cancellation or interruption, otherwise
     * true.
     */
    override fun doInBackground(vararg params: Void?): Boolean {
        var i = 10
        while (i >= 1) {
            if (isCancelled) return false
            try {
                publishProgress("in progress")
                Thread.sleep(1000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
                return false
            }
            i--
        }
        return true
    }

    fun setListener(l: CompletionListener?) {
        listener = l
        if (listener != null) {
            listener!!.onProgress(status, -1)
            if (result != null) {
                listener!!.onComplete()
            }
        }
    }

    /**
     * The number travels as the second string, and onProgressUpdate parses it back; for example,
     * reportProgress(42) reaches the listener as (status, 42).
     */
    fun reportProgress(value: Long) {
        publishProgress(status, value.toString())
    }

    override fun onProgressUpdate(vararg text: String) {
        status = text[0]
        var value = -1
        try {
            // A single-string update such as "in progress" has no second element, so value stays
            // -1.
            value = text[1].toInt()
        } catch (e: Exception) {
        }
        if (listener != null) {
            listener!!.onProgress(status, value)
        }
    }
}
