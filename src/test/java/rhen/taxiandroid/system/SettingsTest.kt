/*
 * Checks TaxiSettings under Robolectric. One test writes several values through one instance and
 * reads them through a fresh one, which shows they are persisted and not just held in fields. The
 * other writes server keys straight into the default shared preferences and shows this build still
 * takes its server, port and base URL from resources.
 */
package rhen.taxiandroid.system

import android.content.Context
import android.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app: Context = RuntimeEnvironment.getApplication()

    @Test
    fun settingsSurviveARestart() {
        val prefs = TaxiSettings(app)
        prefs.setCallSign(321)
        prefs.savePassword("secret")
        prefs.setSoundFreeOrder(false)
        prefs.setLastCompletedOrder(77)
        prefs.saveTripUuid("trip-1")
        prefs.setMapAppPackage("nav.app")

        // A new instance over the same context must read back everything the first one wrote.
        val again = TaxiSettings(app)
        assertEquals(321, again.getCallSign())
        assertEquals("secret", again.password)
        assertFalse(again.isSoundFreeOrder())
        assertEquals(77, again.getLastCompletedOrder())
        assertEquals("trip-1", again.getTripUuid())
        assertEquals("nav.app", again.getMapAppPackage())
    }

    @Test
    fun serversComeFromResourcesWhateverTheSettingsSay() {
        // Only the generic package lets the settings name other servers; this build reads its resources.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("pref_server1", "10.1.2.3").putString("pref_port1", "3001").putString("pref_portupd", "9090").commit()
        val prefs = TaxiSettings(app)
        assertEquals("http://127.0.0.1:8080/taxiandroid/", prefs.httpBaseUrl)
        assertEquals("127.0.0.1", prefs.getActiveServer())
        // The active port is neither the 3001 written as the first port nor the update port from
        // the settings.
        assertEquals(2008, prefs.activePort)
    }
}
