/*
 * Runs the login path from frmWelcome through Session and the screens that follow, against a
 * dispatch server owned by ScreenRig. Each test builds a fresh rig in setUp, and tearDown stops
 * it. welcomeLogin fills the call sign and the optional password and presses connect. The tests
 * then follow each started activity with started and open, and check prefs, toasts, dialogs, texts
 * and what the server received. Tests that need other server data stop the rig and build a new one
 * with a change applied to its JSON.
 */
package rhen.taxiandroid.ngui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.preference.ListPreference
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import com.fasterxml.jackson.databind.node.ObjectNode
import lime.taxi.driver.id175.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import rhen.taxiandroid.comm.Session
import rhen.taxiandroid.protocol.PacketCreateSessionRequest
import rhen.taxiandroid.protocol.PacketLoginRequest

/** The way in (issue 8) through the real screens and Session against the dispatch stand-in. */
@RunWith(RobolectricTestRunner::class)
class WayInTest {
    /**
     * Can be replaced mid-test; server and app are getters, so they always read the current rig.
     */
    private lateinit var r: ScreenRig
    private val server get() = r.server
    private val app get() = r.app

    @Before
    fun setUp() {
        r = ScreenRig()
    }

    @After
    fun tearDown() = r.stop()

    private fun waitFor(what: String, condition: () -> Boolean) = r.waitFor(what, condition = condition)
    private fun started(cls: Class<out Activity>) = r.started(cls)
    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)) = r.open(cls, intent)
    private fun session() = r.session()

    /** Connect on frmWelcome; the host's GPS provider is on unless [gps] says otherwise. */
    private fun welcomeLogin(callSign: String, password: String?, gps: Boolean = true): frmWelcome {
        val w = open(frmWelcome::class.java)
        // The provider state is set on the shadow before connect is pressed. With gps false, the
        // login shows a GPS dialog and starts no service.
        shadowOf(w.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps)
        w.findViewById<EditText>(R.id.edPozyvnoi).setText(callSign)
        // A null password leaves the know-password box unticked and the password field untouched.
        if (password != null) {
            w.findViewById<CheckBox>(R.id.cbKnowPassword).isChecked = true
            w.findViewById<EditText>(R.id.edPassword).setText(password)
        }
        // The click handler is given null for the clicked view.
        w.onBtnLogin(null)
        return w
    }

    @Test
    fun driverLogsInAndReachesStandsThroughTemp() {
        welcomeLogin("123", "123456")
        val session = session()
        val connecting = open(frmConnecting::class.java) // the screen Session opens while it connects
        waitFor("login") { session.isLoggedIn }
        assertEquals(123, app.prefs.callSignId)
        val temp = started(frmTemp::class.java) // BaseActivity's pending-state check on frmConnecting
        assertTrue(connecting.isFinishing)
        open(frmTemp::class.java, temp)
        started(frmStoyanList::class.java)
        assertTrue(open(frmTemp::class.java).isFinishing) // nothing pending: it opens no second stand list
        // generateSequence pops started activities until none remain, and none of them may be
        // another frmStoyanList.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.component?.className == frmStoyanList::class.java.name })
    }

    @Test
    fun callSignWithSpacesIsTakenTrimmed() {
        welcomeLogin(" 123 ", "123456")
        // nextStartedService pops the first started service, and its class being Session shows
        // that connecting began despite the spaces.
        assertEquals(Session::class.java.name, shadowOf(app).nextStartedService?.component?.className)
        assertEquals(123, app.prefs.callSignId)
    }

    @Test
    fun rotationKeepsTheRunningUpdateCheck() {
        // The executor never runs, so the update check stays pending for the whole test.
        ShadowPausedAsyncTask.overrideExecutor {} // the check does not finish during the test
        // Update state -1 makes frmWelcome start its check on setup. After recreation the same
        // task object must still be held, not a new one.
        app.prefs.versionStorage.setUpdateState(-1)
        val welcome = Robolectric.buildActivity(frmWelcome::class.java).setup()
        val check = welcome.get().asyncTaskManager.task!!
        app.prefs.versionStorage.setUpdateState(1) // what the running check sets first
        assertSame(check, welcome.recreate().get().asyncTaskManager.task)
    }

    @Test
    fun wrongPasswordShowsItsError() {
        welcomeLogin("123", "000000")
        session()
        // The frmAuth start is taken from the queue and opened, and opening it is what shows the
        // toast with the login error.
        open(frmAuth::class.java, started(frmAuth::class.java))
        assertEquals("Неверный позывной или пароль!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refusedLoginBringsWelcomeBackWithServersMessage() {
        welcomeLogin("300", "300300") // blocked in dispatch-data.json
        val session = session()
        // A refused login restarts frmWelcome with the server's reason and the typed call sign.
        // Session stops itself, and no further service is queued.
        val w = open(frmWelcome::class.java, started(frmWelcome::class.java))
        assertEquals("Позывной заблокирован: долг по оплате", w.findViewById<TextView>(R.id.tvConnectError).text.toString())
        assertEquals("300", w.findViewById<EditText>(R.id.edPozyvnoi).text.toString())
        assertTrue(shadowOf(session).isStoppedBySelf)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun gpsOffShowsItsDialogWithoutConnecting() {
        welcomeLogin("123", "123456", gps = false)
        // The title is read through the dialog's shadow; no service was started.
        assertEquals("Включите GPS", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun emptyCallSignShowsErrorWithoutConnecting() {
        // An empty call sign with no password turns the error label visible and starts nothing.
        val w = welcomeLogin("", null)
        val error = w.findViewById<TextView>(R.id.tvPozivnoyError)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals("Необходимо указать позывной", error.text.toString())
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun declinedLicenceKeepsSessionFromStarting() {
        // With the licence not accepted, login opens frmLicenseInfo first. Rejecting it finishes
        // that screen, the licence stays pending, and no service starts.
        app.prefs.setLicenseAccepted(false)
        val w = welcomeLogin("123", "123456")
        val intent = started(frmLicenseInfo::class.java)
        val licence = open(frmLicenseInfo::class.java, intent)
        licence.findViewById<Button>(R.id.btnReject).performClick()
        assertTrue(licence.isFinishing)
        // The licence screen's own result code, with no data, is passed back to frmWelcome as its
        // result.
        shadowOf(w).receiveResult(intent, shadowOf(licence).resultCode, null)
        assertTrue(app.prefs.shouldShowLicense)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun driverWithSeveralVehiclesPicksOneInAuth() {
        welcomeLogin("200", "200200")
        session()
        val auth = open(frmAuth::class.java, started(frmAuth::class.java))
        auth.findViewById<Spinner>(R.id.spAuto).setSelection(2) // Рено Логан (idx 14)
        auth.findViewById<Spinner>(R.id.spDriver).setSelection(2) // Смирнов (idx 24, no PIN)
        // OK sends a create-session request with vehicle 14 and driver 24, recorded under key 0.
        // Because that driver's shift is closed, frmOpenSmena opens.
        auth.onbtnClickOk(View(auth))
        open(frmOpenSmena::class.java, started(frmOpenSmena::class.java)) // accepted; this driver's shift is closed
        assertTrue(server.received(0).any { it is PacketCreateSessionRequest && it.vehicleid == 14 && it.driverid == 24 })
    }

    @Test
    fun noShiftStateOpensStateClientWhoseOpenShiftLogsInAgain() {
        r.stop()
        // The second driver entry gets state 1 before the server starts, so the login ends in a
        // state that needs a shift opened.
        r = ScreenRig { (it.path("drivers")[1] as ObjectNode).put("state", 1) }
        welcomeLogin("124", "654321")
        val session = session()
        waitFor("state 1") { session.isLoggedIn && session.clientState.state == 1 }
        open(frmTemp::class.java) // frmTemp shows the pending state
        val stateClient = open(frmStateClient::class.java, started(frmStateClient::class.java))
        val button = stateClient.findViewById<Button>(R.id.btnStateClient)
        assertEquals("Открыть смену", button.text.toString())
        button.performClick()
        // Pressing the button must produce a new login request from call sign 124 with the
        // open-shift flag set.
        waitFor("login with open shift") { server.received(124).any { it is PacketLoginRequest && it.isNeedOpenSmena } }
    }

    @Test
    fun messageFromOfficeOpensMessageScreen() {
        r.stop()
        r = ScreenRig { (it.path("settings") as ObjectNode).put("minVersion", "99") } // the office answers with a message
        welcomeLogin("123", "123456")
        session()
        val message = open(frmMessage::class.java, started(frmMessage::class.java))
        assertEquals("Обновление", message.findViewById<TextView>(R.id.tvCaption).text.toString())
        assertEquals("Необходимо обновить программу до версии 99", message.findViewById<TextView>(R.id.tvMessage).text.toString())
        // The message screen's progress bar must have a maximum of 30.
        assertEquals(30, message.findViewById<SeekBar>(R.id.sbProgress).max)
    }

    @Test
    fun settingChangedInPrefsIsReadBack() {
        // The value is set straight on the ListPreference. Destroying the activity must leave
        // prefs reading orientation back as 1.
        val controller = Robolectric.buildActivity(frmPrefs::class.java).setup()
        (controller.get().findPreference(app.getString(R.string.pref_orient)) as ListPreference).value = "1"
        controller.destroy()
        assertEquals(1, app.prefs.orientation)
    }
}
