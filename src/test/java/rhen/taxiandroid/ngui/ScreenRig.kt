package rhen.taxiandroid.ngui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import rhen.taxiandroid.comm.Session
import rhen.taxiandroid.system.PermissionHelper
import stubs.DispatchServer
import java.io.File
import java.time.Duration

/** Screens of the real app against the dispatch stand-in: server, Session, started screens. */
class ScreenRig(edit: (ObjectNode) -> Unit = {}) {
    val app get() = RuntimeEnvironment.getApplication() as TaxiApplication
    val server: DispatchServer
    private var service: ServiceController<Session>? = null
    private val screens = ArrayList<ActivityController<out Activity>>()

    init {
        val tree = ObjectMapper().readTree(dispatchDataFile) as ObjectNode
        edit(tree)
        val file = File.createTempFile("dispatch", ".json").apply { deleteOnExit() }
        ObjectMapper().writeValue(file, tree)
        server = startDispatch(file)
        app.prefs.timeoutMs = 2000
        app.prefs.reconnectDelayMs = 300
        app.prefs.versionStorage.setUpdateState(3) // no update pending
        acceptLicence()
        shadowOf(app).grantPermissions(*PermissionHelper.getAllPermissions(), Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    }

    fun stop() {
        service?.destroy()
        server.stop()
    }

    fun waitFor(what: String, ms: Long = 8000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
    }

    /** The next screen of this class that was started (others before it are skipped). */
    fun started(cls: Class<out Activity>): Intent {
        var intent: Intent? = null
        waitFor(cls.simpleName) {
            intent = shadowOf(app).nextStartedActivity
            intent?.component?.className == cls.name
        }
        return intent!!
    }

    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().also { screens.add(it) }.get()

    /**
     * The host's part (Robolectric does neither) when a screen stops the Session: the service is destroyed, and
     * the frmTemp that it starts with NEW_TASK|CLEAR_TASK ends the open screens first. Gives that frmTemp's intent.
     */
    fun sessionStopped(): Intent {
        assertEquals(Session::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
        shadowOf(app).clearNextStartedActivities()
        service!!.destroy()
        service = null
        val temp = shadowOf(app).nextStartedActivity
        assertEquals(frmTemp::class.java.name, temp?.component?.className)
        val clearTask = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        if (temp.flags and clearTask == clearTask) screens.forEach { it.pause().stop().destroy() }
        return temp
    }

    /** Starts the Session service that a screen asked for. */
    fun session(): Session {
        val intent = shadowOf(app).nextStartedService
        assertEquals(Session::class.java.name, intent?.component?.className)
        service = Robolectric.buildService(Session::class.java, intent).create().startCommand(0, 1)
        return service!!.get()
    }

    /** A driver logged in straight through the service (the way in has its own tests). */
    fun loggedIn(callSign: Int, password: String): Session {
        app.prefs.setCallSign(callSign)
        app.prefs.savePassword(password)
        app.startService(Intent(app, Session::class.java))
        val s = session()
        waitFor("login") { s.isLoggedIn && s.stateStorage.stoyanList.isNotEmpty() }
        shadowOf(app).clearNextStartedActivities()
        return s
    }
}
