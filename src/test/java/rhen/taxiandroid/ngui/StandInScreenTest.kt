/*
 * Base class for screen tests that reach DispatchServer over a real socket through the real
 * Session service. startServer accepts the licence and starts the server before each test. stopAll
 * destroys the opened screens newest first, drains the main looper, destroys the service and stops
 * the server. waitFor polls a condition while running the main looper, so work posted from other
 * threads can complete. startedWhere consumes the started-activity queue up to the first match.
 */
package rhen.taxiandroid.ngui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import rhen.taxiandroid.comm.Session
import rhen.taxiandroid.protocol.PacketCreateSessionRequest
import rhen.taxiandroid.protocol.PacketCreateSessionResponse
import rhen.taxiandroid.protocol.PacketFabric
import rhen.taxiandroid.protocol.PacketLoginRequest
import rhen.taxiandroid.protocol.PacketTakeFreeOrderRequest
import stubs.DispatchServer
import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.Socket

/** Screens against the dispatch stand-in on 127.0.0.1 through the real Session. */
abstract class StandInScreenTest {
    lateinit var server: DispatchServer
    private var service: ServiceController<Session>? = null
    /**
     * Holds every controller that open builds, so stopAll can destroy them.
     */
    private val screens = ArrayList<ActivityController<out Activity>>()
    val app: TaxiApplication
        get() = RuntimeEnvironment.getApplication() as TaxiApplication

    @Before
    fun startServer() {
        acceptLicence()
        server = startDispatch()
    }

    @After
    fun stopAll() {
        // Wrapping each step in runCatching means a failing screen or looper task does not prevent
        // the service from being destroyed and the server from being stopped.
        screens.reversed().forEach { runCatching { it.destroy() } }
        runCatching { idle() }
        service?.destroy()
        server.stop()
    }

    fun login(callSign: Int = 123, password: String = "123456"): Session {
        app.prefs.setCallSign(callSign)
        app.prefs.savePassword(password)
        app.prefs.timeoutMs = 2000
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Only create runs on the service; no startCommand is delivered here.
        service = Robolectric.buildService(Session::class.java).create()
        val session = service!!.get()
        shadowOf(session.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        waitFor("login") { session.isLoggedIn && session.stateStorage.stoyanList.isNotEmpty() }
        // A final idle lets work posted during login run before the test continues.
        idle()
        return session
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun waitFor(what: String, ms: Long = 5000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            // The sleep gives other threads time to progress, and idle then runs whatever they
            // posted to the main looper.
            Thread.sleep(50)
            idle()
        }
    }

    /** The next activity start that matches (others started before it are skipped). */
    fun startedWhere(what: String, match: (Intent) -> Boolean): Intent {
        var found: Intent? = null
        waitFor(what) {
            var i = shadowOf(app).nextStartedActivity
            // Intents that do not match are popped and dropped. If the queue empties without a
            // match, the condition stays false and the next poll sees only newer starts.
            while (i != null && !match(i)) i = shadowOf(app).nextStartedActivity
            found = i
            i != null
        }
        return found!!
    }

    fun started(cls: Class<out Activity>): Intent = startedWhere(cls.simpleName) { it.component?.className == cls.name }

    /** Another driver (a raw client) takes the order first. */
    fun takeAs(callSign: Int, password: String, orderIdx: Int) {
        // A second client creates a session, logs in with the returned key and takes the order.
        // waitFor keeps the socket open until the server records the take, because use closes it
        // on return.
        Socket("127.0.0.1", server.port).use { s ->
            val input = DataInputStream(BufferedInputStream(s.getInputStream()))
            val out = DataOutputStream(s.getOutputStream())
            PacketCreateSessionRequest(callSign, password, 0, 0, "").writeToStream(out)
            val key = (PacketFabric.readPacket(input) as PacketCreateSessionResponse).sessionkey
            PacketLoginRequest(callSign, "1", "nop", key, false, 25).writeToStream(out)
            PacketTakeFreeOrderRequest(orderIdx, 5).writeToStream(out)
            waitFor("taken by $callSign") { server.takenBy(orderIdx) == callSign }
        }
    }

    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent()): T {
        // setClass points the intent at cls and keeps the caller's extras.
        val controller = Robolectric.buildActivity(cls, intent.setClass(app, cls))
        // The controller is recorded before setup, so stopAll also destroys a screen whose setup
        // throws.
        screens.add(controller)
        return controller.setup().get()
    }
}
