/*
 * Drives SoundPlayer against Robolectric's ShadowMediaPlayer, whose media info provider is called
 * each time a data source is set. That makes the provider a record of what was played. Empty wav
 * files are created under the app's files directory so the paths exist, and the provider gives
 * each a duration in ms. One test checks the order of word files spoken for a cost; the other
 * checks that a finished player frees its slot in a pool of 50.
 */
package rhen.taxiandroid.system

import android.os.Looper
import java.io.File
import java.math.BigDecimal
import java.time.Duration
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class SoundPlayerTest {
    @Test
    fun costIsSpokenAsItsWordFiles() {
        val dir = RuntimeEnvironment.getApplication().filesDir.path + "/"
        val words = listOf("announcefullcost", "сто", "двадцать", "три", "рубля", "сорок", "пять", "копеек")
        // Maps each file's DataSource back to its word, so the provider can log which word is
        // being loaded.
        val byFile = words.associateBy { word ->
            val file = File(dir, "sounds/ru/$word.wav").apply { parentFile!!.mkdirs(); writeText("") }
            DataSource.toDataSource(file.path)
        }
        val played = Collections.synchronizedList(ArrayList<String>())
        ShadowMediaPlayer.setMediaInfoProvider { source ->
            played.add(byFile[source] ?: "?")
            ShadowMediaPlayer.MediaInfo(10, 0)
        }

        // 123.45 with currency "RUB" must become the announcement file followed by one file per
        // spoken word of the roubles and kopecks, in that order.
        SoundPlayer(dir).announceCostAsync(BigDecimal("123.45"), BigDecimal("123.45"), "RUB")
        // Each word waits for the previous one to finish, which the main looper reports.
        val end = System.currentTimeMillis() + 10000
        // Advances the main looper 20 ms at a time, sleeping briefly between steps so the
        // asynchronous announcement can queue its next word. The loop stops once all eight words
        // are recorded or 10 s pass.
        while (played.size < words.size && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
        assertEquals(words, played)
    }

    @Test
    fun aFinishedPlayerFreesItsSlotInThePoolOf50() {
        val dir = RuntimeEnvironment.getApplication().filesDir.path + "/"
        File(dir, "sounds/beep.wav").apply { parentFile!!.mkdirs(); writeText("") }
        var started = 0
        // The first beep lasts 10 ms, the others do not end during the test.
        ShadowMediaPlayer.setMediaInfoProvider { started++; ShadowMediaPlayer.MediaInfo(if (started == 1) 10 else 100000, 0) }
        val player = SoundPlayer(dir)
        player.playBeep()
        // Idling 100 ms lets the 10 ms first beep complete, so its slot is released before the
        // next 50 start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        repeat(50) { player.playBeep() }
        // 51 starts mean the completed beep's slot was reused, so all 50 never-ending beeps found
        // room.
        assertEquals(51, started)
    }
}
