/*
 * Logs an uncaught exception, closes the LogConfigurator appender and passes the exception on to
 * the handler that was the default when this one was created. init() creates the stored instance,
 * and getInstance reads it.
 */
package rhen.taxiandroid.system

import org.slf4j.LoggerFactory
import rhen.taxiandroid.system.log.LogConfigurator

class CrashHandler : Thread.UncaughtExceptionHandler {
    private val log = LoggerFactory.getLogger(CrashHandler::class.java)
    private val defaultHandler: Thread.UncaughtExceptionHandler?

    init {
        // Captured at construction, so a default handler set later is not the one called; if none
        // was set, the exception goes no further.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
    }

    companion object {
        private var instance: CrashHandler? = null

        val getInstance: CrashHandler?
            get() = Companion.instance

        private fun setInstance(value: CrashHandler?) {
            Companion.instance = value
        }

        fun init() {
            Companion.setInstance(CrashHandler())
        }
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        log.error("UncaughtException ", ex)
        val appender = LogConfigurator.getInstance().appender!!
        // Comes after log.error so the crash entry is written before the appender is closed.
        appender.close()
        defaultHandler?.uncaughtException(thread, ex)
    }
}
