/*
 * Estimates server time as the base time, plus the monotonic time elapsed since it was set, plus
 * the server offset, so later changes to the device clock do not shift the result.
 */
package rhen.taxiandroid.system

import android.os.SystemClock
import java.util.Date

object ServerTime {
    private val startTime = Date().time
    private var elapsedAtBase = SystemClock.elapsedRealtime()
    private var baseTime = Date().time
    private var offset: Long = 0 // сдвиг между локальным временем и серверным

    fun now(): Date {
        return Date(baseTime + (SystemClock.elapsedRealtime() - elapsedAtBase) + offset)
    }

    fun syncWithServer(dateTimeServer: Date) {
        // For example, if the server reports 10:00:05 while the device clock shows 10:00:00, the
        // offset becomes +5000 ms.
        offset = dateTimeServer.time - Date().time
    }

    fun setBaseTime(currentTimeMillis: Long) {
        baseTime = currentTimeMillis
        elapsedAtBase = SystemClock.elapsedRealtime()
    }
}
