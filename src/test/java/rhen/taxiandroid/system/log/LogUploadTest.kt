/*
 * Checks LogAppender's path from a log4j event into the LogDbOpenHelper store and then out over
 * HTTP. appenderWith logs one line, waits for the appender's writer thread to store it, and
 * returns the appender. sendStored then uploads the stored lines to serverUrl; the lines are
 * removed when the upload succeeds and kept when it fails. HttpStandIn writes the body it receives
 * to a file at the request path under its folder.
 */
package rhen.taxiandroid.system.log

import java.io.File
import org.apache.log4j.Level
import org.apache.log4j.Logger
import org.apache.log4j.PatternLayout
import org.apache.log4j.spi.LoggingEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.HttpStandIn

@RunWith(RobolectricTestRunner::class)
class LogUploadTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /** The test's one helper of the log store; every helper that opens a new store creates its table. */
    private val store by lazy { LogDbOpenHelper(RuntimeEnvironment.getApplication()) }

    /**
     * Only messages are compared, each ending with the newline the layout adds.
     */
    private fun stored() = store.select(100).map { it.message }

    /** An appender with one line logged and stored by its writer thread, into a store opened before. */
    private fun appenderWith(line: String): LogAppender {
        // The store must start empty, so the single line found afterwards belongs to this call.
        assertTrue(stored().isEmpty())
        val appender = LogAppender()
        // %m%n writes the message and then a line separator, which the assertions expect as "\n".
        appender.layout = PatternLayout("%m%n")
        appender.doAppend(LoggingEvent(javaClass.name, Logger.getLogger("test"), Level.INFO, line, null))
        val end = System.currentTimeMillis() + 10000
        // Polls every 20 ms for up to 10 s, because storing happens on the writer thread and not
        // in doAppend.
        while (stored().isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(listOf("$line\n"), stored())
        return appender
    }

    @Test
    fun storedLineIsUploadedThenDropped() {
        val data = tmp.newFolder()
        // Port 0 lets the system pick a free port, read back later from server.address.
        val server = HttpStandIn.start(0, data.toPath())
        try {
            val appender = appenderWith("first line")
            appender.serverUrl = "http://127.0.0.1:${server.address.port}/autocabinet/uploadlog"
            appender.sendStored()
            // The uploaded body is exactly the stored line.
            assertEquals("first line\n", File(data, "autocabinet/uploadlog").readText())
            // A successful upload deletes the rows it sent.
            assertTrue(stored().isEmpty())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun storedLineIsKeptWhenTheUploadFails() {
        val server = HttpStandIn.start(0, tmp.newFolder().toPath())
        val port = server.address.port
        // Stopping the server at once leaves a known port with nothing serving it, so the upload's
        // request fails.
        server.stop(0)
        val appender = appenderWith("kept line")
        appender.serverUrl = "http://127.0.0.1:$port/autocabinet/uploadlog"
        appender.sendStored()
        // The failed upload leaves the line in the store for a later send.
        assertEquals(listOf("kept line\n"), stored())
    }
}
