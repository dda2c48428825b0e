/*
 * Starts the application under Robolectric and checks that its prefs, sound player and tracker
 * exist. It then checks that frmWelcome comes up with the app version, a visible auth-data block,
 * the call-sign label and the connect button.
 */
package rhen.taxiandroid.ngui

import android.view.View
import app.version.AppVersion
import lime.taxi.driver.id175.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rhen.taxiandroid.StartApp

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun appStartsWithWelcomeScreen() {
        // The cast fails the test at once if the application object is not a TaxiApplication.
        val app = RuntimeEnvironment.getApplication() as TaxiApplication
        assertNotNull(app.prefs)
        assertNotNull(app.soundPlayer)
        assertNotNull(app.tracker)
        val welcome = Robolectric.buildActivity(frmWelcome::class.java).setup().get()
        val texts = StartApp.screenTexts(welcome.window.decorView)
        // The collected texts are the failure message, so a failing check prints every text found
        // on the screen.
        assertTrue(texts.toString(), "TextView: Версия ${AppVersion.getVersion()}" in texts)
        assertEquals(View.VISIBLE, welcome.findViewById<View>(R.id.llAuthData).visibility)
        assertTrue(texts.toString(), "TextView: Позывной" in texts && "Button: Подключиться" in texts)
    }
}
