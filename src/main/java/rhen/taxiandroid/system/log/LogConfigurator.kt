/*
 * Provides one shared setup for the log4j root logger. On the first getInstance call it reads the
 * saved level and upload base from shared preferences, applies the level, and attaches a
 * LogAppender and a LogCat appender. setLogLevel and setSendApiUrl change the running setup and
 * also save the new value, so the next start reads it back. Only the base is stored; uploadPath is
 * added whenever the base is read or set.
 */
package rhen.taxiandroid.system.log

import android.util.Log
import org.apache.log4j.Level
import org.apache.log4j.Logger
import org.apache.log4j.PatternLayout
import rhen.taxiandroid.ngui.TaxiApplication

class LogConfigurator {

    private val prefsName = "limeLogSharedPrefs"
    private val logLevelKey = "logLevel"
    private val sendUrlKey = "logSendApiUrl"
    private val uploadPath = "/autocabinet/uploadlog"
    private val logPattern = "%d - [%c:%M:%L] - %p : %m%n"

    private val logTag = "LimeLogConfigurator"
    /**
     * Levels and appenders set here are on the root logger, so they apply to every logger that has
     * no settings of its own.
     */
    private val _rootLogger = Logger.getRootLogger()

    var appender: LogAppender? = null
        private set

    init {
        setLogLevel(readLogLevel())
        setupAppender(readSendUrl())
    }

    private fun readLogLevel(): Int {
        try {
            val sp = TaxiApplication.getInstance().getSharedPreferences(prefsName, 0)
            // Defaults to 0 when nothing is saved or reading fails, and setLogLevel maps 0 to OFF.
            return sp.getInt(logLevelKey, 0)
        } catch (e: Exception) {
            Log.e(logTag, "error get from shared prefs", e)
            return 0
        }
    }

    fun readSendUrl(): String? {
        try {
            val sp = TaxiApplication.getInstance().getSharedPreferences(prefsName, 0)
            val tmp = sp.getString(sendUrlKey, null)
            // A stored base B comes back as B followed by "/autocabinet/uploadlog"; with no stored
            // base the result is null and the appender never uploads.
            if (tmp != null) return tmp + uploadPath
            return null
        } catch (e: Exception) {
            Log.e(logTag, "error get from shared prefs", e)
            return null
        }
    }

    /**
     * 1 selects INFO, 2 selects DEBUG, and any other value turns logging OFF; the value is then
     * saved.
     */
    fun setLogLevel(level: Int) {
        when (level) {
            1 -> _rootLogger.setLevel(Level.INFO)
            2 -> _rootLogger.setLevel(Level.DEBUG)
            else -> _rootLogger.setLevel(Level.OFF)
        }
        saveLogLevel(level)
    }

    private fun saveLogLevel(level: Int) {
        var level = level
        // An out-of-range value is stored as 1. For example, setLogLevel(5) turns logging OFF now
        // but saves 1, so the next start applies INFO.
        if (level < 0 || level > 2) level = 1

        val sp = TaxiApplication.getInstance().getSharedPreferences(prefsName, 0)
        val editor = sp.edit()
        editor.putInt(logLevelKey, level)
        editor.commit()
    }

    private fun saveSendUrl(url: String) {
        val sp = TaxiApplication.getInstance().getSharedPreferences(prefsName, 0)
        val editor = sp.edit()
        editor.putString(sendUrlKey, url)
        editor.commit()
    }

    /**
     * Called only from init, so each configurator adds its two appenders exactly once.
     */
    private fun setupAppender(serverUrl: String?) {
        val appender = LogAppender()
        appender.serverUrl = serverUrl
        appender.layout = PatternLayout(logPattern)
        this.appender = appender

        _rootLogger.addAppender(appender)
        // The root logger gets both the uploading LogAppender and a LogCatAppender.
        _rootLogger.addAppender(de.mindpipe.android.logging.log4j.LogCatAppender())
    }

    fun setSendApiUrl(sendApiUrl: String) {
        // When no appender exists, nothing changes now, but the base is still saved.
        appender?.serverUrl = sendApiUrl + uploadPath
        saveSendUrl(sendApiUrl)
    }

    companion object {
        private var instance: LogConfigurator? = null

        /**
         * Creates the configurator on the first call and returns that same instance afterwards.
         */
        fun getInstance(): LogConfigurator {
            if (instance == null) instance = LogConfigurator()
            return instance!!
        }
    }
}
