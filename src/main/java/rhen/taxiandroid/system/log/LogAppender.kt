/*
 * Collects log4j events into a local database and uploads them in batches over HTTP POST. append
 * formats each event on the caller's thread and puts it on a bounded queue. A writer thread takes
 * each record off the queue and stores it through LogDbOpenHelper. A sender thread wakes every few
 * minutes, uploads the stored entries batch by batch, and deletes them once the server accepts a
 * batch. The shared state field changes to Stopped only when the writer reaches the StopMarker
 * that close queues, and close waits for that change.
 */
package rhen.taxiandroid.system.log

import android.util.Log
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread
import org.apache.log4j.AppenderSkeleton
import org.apache.log4j.Layout
import org.apache.log4j.spi.LoggingEvent
import rhen.taxiandroid.ngui.TaxiApplication

/**
 * log4j appender that queues formatted events, stores them through LogDbOpenHelper and uploads them in
 * batches by HTTP POST.
 */
class LogAppender : AppenderSkeleton() {
    /**
     * Three minutes between upload cycles: 3 * 60 * 1000 = 180000 ms.
     */
    private val flushIntervalMs: Long = 3 * 60 * 1000
    /**
     * Largest number of entries requested from database.select for one POST; sendStored keeps
     * requesting batches until none are left or a send fails.
     */
    private val batchSize = 5000

    private val tag = "LogAppender"

    /**
     * Holds at most 100 items, so put in append and close blocks the caller while 100 items are
     * still waiting for writeLoop.
     */
    private val queue = LinkedBlockingQueue<LogQueueItem>(100)

    /**
     * Volatile because append and close read it on other threads, while writeLoop is the only
     * writer.
     */
    @Volatile
    private var state = LogState.Run
    private val database: LogDbOpenHelper
    private val sender: Thread

    /**
     * When null, sendStored skips uploading and entries only accumulate; it is read again on each
     * cycle, so a later value takes effect.
     */
    var serverUrl: String? = null

    init {
        Log.d(tag, "startInit")
        database = LogDbOpenHelper(TaxiApplication.getInstance())
        // The sender thread's handle is kept so close can interrupt it; the writer thread ends on
        // its own when it reaches the StopMarker.
        sender = thread { sendLoop() }
        thread { writeLoop() }
        Log.d(tag, "finishInit")
    }

    override fun append(event: LoggingEvent) {
        try {
            if (state == LogState.Run) {
                val message = StringBuffer()
                message.append(this.layout.format(event))

                // When the layout does not print the throwable, its stack lines are appended here,
                // each followed by a line separator.
                if (this.layout.ignoresThrowable()) {
                    val s = event.throwableStrRep
                    if (s != null)
                        for (i in s.indices) {
                            message.append(s[i])
                            message.append(Layout.LINE_SEP)
                        }
                }

                queue.put(LogRecord(message.toString(), System.currentTimeMillis()))
            }
            // The logging thread pauses about one millisecond on every call, including after the
            // state has become Stopped.
            Thread.sleep(1)
        } catch (e: Exception) {
            Log.e(tag, "append", e)
        }
    }

    override fun requiresLayout(): Boolean {
        return true
    }

    /**
     * Queues a StopMarker, waiting for room in a full queue, and ends the
     * sender thread. It then waits until writeLoop has handled every earlier record and set Stopped.
     */
    override fun close() {
        // The interrupt wakes the sender from its sleep; the resulting InterruptedException
        // reaches sendLoop's outer catch and ends the loop.
        sender.interrupt()
        queue.put(StopMarker())
        while (state != LogState.Stopped) {
            try {
                Thread.sleep(50)
            } catch (e: Exception) {
                Log.e(tag, "close", e)
            }

        }
    }

    private enum class LogState {
        Run, Stopped
    }

    private fun writeLoop() {
        while (true) {
            try {
                // take blocks until an item arrives; if database.add fails, the error is logged
                // and the loop moves on to the next item.
                val item = queue.take()
                if (item is LogRecord) {
                    database.add(item.message, item.timeStamp)
                } else if (item is StopMarker) {
                    state = LogState.Stopped
                    return
                }
            } catch (e: Exception) {
                Log.e(tag, "writeDbRun", e)
            }

        }
    }

    private fun sendLoop() {
        try {
            while (true) {
                // The first upload happens one full interval after startup, not at startup.
                Thread.sleep(flushIntervalMs)
                try {
                    sendStored()
                } catch (e: Exception) {
                    // A failed cycle is logged and the next one runs as planned.
                    Log.e(tag, "sendToServer", e)
                }
            }
        } catch (e: Exception) {
            Log.e(tag, "sendToServer", e)
        }
    }

    /** One cycle of sendLoop. */
    fun sendStored() {
                // Out-of-date rows are pruned before every upload attempt, even when serverUrl is
                // null.
                database.deleteOutOfDate()
                if (serverUrl != null) {
                    while (true) {
                        val batch = database.select(batchSize)
                        // The loop ends on an empty batch or a failed send, leaving the unsent
                        // entries stored for the next cycle; after a successful send, deleteBefore
                        // gets the time of the batch's last entry.
                        if (batch.size != 0 && sendBatch(batch)) {
                            database.deleteBefore(batch.last().time)
                        } else break
                    }
                }
    }

    /**
     * Returns true only for HTTP 200 or 201; any other code or any exception returns false. The
     * body is the UTF-8 bytes of all messages joined with no separator, each already ending with
     * the layout's line break, and Content-Length is that byte count.
     */
    private fun sendBatch(toSend: List<LogEntry>): Boolean {
        val curr = System.currentTimeMillis()
        var url: URL
        var connection: HttpURLConnection?
        try {
            url = URL(serverUrl)
            connection = url.openConnection() as HttpURLConnection
            connection!!.doOutput = true
            connection.useCaches = false
            val f = ByteArrayOutputStream()
            for (entry in toSend) {
                val data = entry.message
                val bytes = data.toByteArray(Charsets.UTF_8)
                f.write(bytes)
            }

            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Type", "text/plain")
            connection.setRequestProperty("Content-Length", f.size().toString())
            connection.setRequestProperty(
                "L-Id",
                TaxiApplication.getInstance().prefs.androidId
            )
            connection.setRequestProperty(
                "L-Pozyvnoi",
                TaxiApplication.getInstance().prefs.callSignId.toString()
            )
            connection.setRequestProperty(
                "L-FMDate",
                toSend.first().time.toString()
            )
            val outputStream = connection.outputStream
            outputStream.write(f.toByteArray())
            outputStream.flush()
            outputStream.close()
            if (connection.responseCode != 200 && connection.responseCode != 201) {
                Log.e(tag, "senddata old code = " + (System.currentTimeMillis() - curr))
                Log.e(tag, "error code " + connection.responseCode.toString())
                return false
            }
            Log.e(tag, "senddata = " + (System.currentTimeMillis() - curr))
            return true
        } catch (ex: Exception) {
            Log.e(tag, "senddata error = " + (System.currentTimeMillis() - curr))
            Log.e(tag, "sendData", ex)
            return false
        }

    }
}
