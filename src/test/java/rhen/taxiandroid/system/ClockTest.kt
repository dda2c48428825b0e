/*
 * Checks SunTimeCalculator's sunrise and sunset for central Moscow at midsummer, and checks that
 * ServerTime follows the most recent sync. Both tests run under Robolectric. Times are formatted
 * in GMT so the expected strings do not depend on the machine's own zone.
 */
package rhen.taxiandroid.system

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClockTest {
    private val gmt = TimeZone.getTimeZone("GMT")
    /**
     * Formatting to the minute lets the sun-time results be off by seconds and still match.
     */
    private val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm").apply { timeZone = gmt }

    @Test
    fun sunriseAndSunsetInMoscowAtMidsummer() {
        val day = fmt.parse("2024-06-21 12:00")!!
        val calc = SunTimeCalculator()
        // 03:44 and 21:18 Moscow time (UTC+3).
        assertEquals("2024-06-21 00:44", fmt.format(calc.computeSunrise(55.7558, 37.6173, day, gmt)))
        assertEquals("2024-06-21 18:18", fmt.format(calc.computeSunset(55.7558, 37.6173, day, gmt)))
        // The zone only names the day: the same instants in Moscow's own zone.
        val moscow = TimeZone.getTimeZone("Europe/Moscow")
        assertEquals("2024-06-21 00:44", fmt.format(calc.computeSunrise(55.7558, 37.6173, day, moscow)))
        assertEquals("2024-06-21 18:18", fmt.format(calc.computeSunset(55.7558, 37.6173, day, moscow)))
    }

    @Test
    fun serverTimeKeepsTheOffsetOfTheLastSync() {
        // The first sync to the local clock gives a baseline. The second claims the server is one
        // hour (3600000 ms) ahead.
        ServerTime.syncWithServer(Date())
        val before = ServerTime.now().time
        ServerTime.syncWithServer(Date(System.currentTimeMillis() + 3600000))
        val shift = ServerTime.now().time - before
        // Resyncing to the local clock keeps the hour offset out of later tests that share
        // ServerTime.
        ServerTime.syncWithServer(Date())
        // The 5000 ms margin covers the time spent between the two now() calls.
        assertTrue("shifted by $shift ms", Math.abs(shift - 3600000) < 5000)
    }
}
