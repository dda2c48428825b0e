/*
 * Runs Session services against the DispatchServer that startDispatch brings up before each test
 * and that is stopped after it. The tests cover login with settings, stands and client state,
 * wrong password, vehicle, driver and PIN choice with shift opening, free orders taken by two
 * drivers, an accepted offer, echo keep-alive, and an unsent event surviving a reconnect.
 * startSession writes call sign, password and short timing values into the app prefs before
 * creating each service. Results are polled with waitFor, and forms the session opens are read as
 * intents started on the shadow application.
 */
package rhen.taxiandroid.comm

import android.content.Intent
import app.version.AppVersion
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import rhen.taxiandroid.ngui.TaxiApplication
import rhen.taxiandroid.ngui.acceptLicence
import rhen.taxiandroid.ngui.dispatchDataFile
import rhen.taxiandroid.ngui.startDispatch
import rhen.taxiandroid.ngui.frmAuth
import rhen.taxiandroid.protocol.*
import stubs.DispatchServer
import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.Socket

/** Session against the dispatch stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private lateinit var server: DispatchServer
    /**
     * Every controller is kept so that tearDown can destroy each service before the server stops.
     */
    private val services = ArrayList<ServiceController<Session>>()
    private val app: TaxiApplication
        get() = RuntimeEnvironment.getApplication() as TaxiApplication

    @Before
    fun setUp() {
        acceptLicence()
        server = startDispatch()
    }

    @After
    fun tearDown() {
        services.forEach { it.destroy() }
        server.stop()
    }

    /**
     * The timing prefs are written before the service is created: a 1 s timeout, 4 s between polls
     * and 300 ms before a reconnect. The echo test sleeps 5 s, longer than that poll interval.
     */
    private fun startSession(callSign: Int, password: String): Session {
        app.prefs.setCallSign(callSign)
        app.prefs.savePassword(password)
        app.prefs.timeoutMs = 1000
        app.prefs.pollIntervalMs = 4000
        app.prefs.reconnectDelayMs = 300
        val controller = Robolectric.buildService(Session::class.java).create()
        services.add(controller)
        return controller.get()
    }

    /**
     * Polls every 50 ms and fails with the label once ms has passed. The condition is checked
     * before the first sleep, so a state that is already true returns at once.
     */
    private fun waitFor(what: String, ms: Long = 5000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(50)
        }
    }

    /**
     * Logged in here means the flag is set, the stand list is non-empty and a client state other
     * than -1 has arrived; the wait allows up to 20 s.
     */
    private fun loggedIn(callSign: Int, password: String): Session {
        val session = startSession(callSign, password)
        waitFor("login", 20000) { session.isLoggedIn && session.stateStorage.stoyanList.isNotEmpty() && session.clientState.state != -1 }
        return session
    }

    @Test
    fun logsInAndReceivesSettingsStandsAndState() {
        val session = loggedIn(123, "123456")
        // sessionState 3 is the connected state; the echo test waits for it to change as its sign
        // of a disconnect.
        assertEquals(3, session.sessionState)
        assertEquals("RUB", session.settings.currencyCode)
        assertEquals("Город", app.prefs.tariffs.single().name)
        assertEquals(listOf("Вокзал", "Рынок", "Северный"), session.stateStorage.stoyanList.map { it.name })
        assertEquals(PacketClientStateChangedRequest.CLIENT_STATE_OK, session.clientState.state)
        var pending: PendingState? = null
        // The lambda stores each takePendingState result and keeps polling until one is non-null.
        waitFor("pending state") { pending = session.eventQueue.takePendingState(); pending != null }
        assertEquals(0, pending!!.state)
        assertTrue(app.prefs.sessionKey.isNotEmpty())
        // server.received(123) holds the packets from call sign 123; exactly one login request was
        // sent, and it carried the app's full version.
        assertEquals(AppVersion.getFullVersion(), server.received(123).filterIsInstance<PacketLoginRequest>().single().version)
    }

    @Test
    fun wrongPasswordOpensAuthWithItsCode() {
        startSession(123, "wrong!")
        assertEquals(PacketCreateSessionResponse.RETCODE_WRONG_POZ_PSW, nextForm("frmAuth").getIntExtra(frmAuth.retCodeKey, 0))
        assertEquals("Неверный позывной или пароль!", frmAuth.getMessageForCode(2))
    }

    /**
     * Each nextStartedActivity call takes the next intent off the shadow queue. Intents for other
     * forms are consumed and skipped until one whose class name ends in "." + name; that intent is
     * returned.
     */
    private fun nextForm(name: String): Intent {
        var intent: Intent? = null
        waitFor(name, 20000) {
            intent = shadowOf(app).nextStartedActivity
            intent?.component?.className?.endsWith(".$name") == true
        }
        return intent!!
    }

    @Test
    fun vehicleDriverAndPinChosenThenShiftOpened() {
        // Call sign 200 needs authorisation: it offers vehicles 13 and 14, and driver 23 needs a
        // PIN. "0000" is refused; "4321" leads to the closed-shift prompt. The session stays
        // logged out until setOpenSmenaRequested(true).
        val session = startSession(200, "200200")
        assertEquals(PacketCreateSessionResponse.RETCODE_NEED_AUTH, nextForm("frmAuth").getIntExtra(frmAuth.retCodeKey, 0))
        assertEquals(listOf(13, 14), session.auto().map { it.idx })
        assertTrue(session.drivers().first { it.idx == 23 }.isNeedPassword)

        session.connect(200, "200200", 13, 23, "0000")
        assertEquals(PacketCreateSessionResponse.RETCODE_WRONG_PINCODE, nextForm("frmAuth").getIntExtra(frmAuth.retCodeKey, 0))
        session.connect(200, "200200", 13, 23, "4321")
        assertEquals("Смена закрыта. Открыть смену?", nextForm("frmOpenSmena").getStringExtra("message"))
        assertFalse(session.isLoggedIn)
        session.setOpenSmenaRequested(true)
        waitFor("login") { session.isLoggedIn }
    }

    @Test
    fun freeOrderIsTakenOnceOnly() {
        // A raw socket logs in as 124 with hand-written protocol packets and takes order 101. use
        // closes the socket once the server records 124 as the order's taker.
        val session = loggedIn(123, "123456")
        // another driver takes order 101 first
        Socket("127.0.0.1", server.port).use { s ->
            val input = DataInputStream(BufferedInputStream(s.getInputStream()))
            val out = DataOutputStream(s.getOutputStream())
            PacketCreateSessionRequest(124, "654321", 0, 0, "").writeToStream(out)
            val key = (PacketFabric.readPacket(input) as PacketCreateSessionResponse).sessionkey
            PacketLoginRequest(124, "1", "nop", key, false, 25).writeToStream(out)
            PacketTakeFreeOrderRequest(101, 5).writeToStream(out)
            waitFor("order taken") { server.takenBy(101) == 124 }
        }
        val orders = session.getAllFreeOrders()
        assertFalse(orders.any { it.idx == 101 })
        // Taking 101 through the session is refused with the server's message even though it is no
        // longer listed. Order 102, still listed, is then taken and moves the client into the
        // order-confirm substate.
        val refused = session.takeFreeOrder(OrderRecord.NullOrderRecord.copy(idx = 101), 5)!!
        assertFalse(refused.isSuccessful)
        assertEquals("Заказ уже взят другим водителем", refused.message)

        assertTrue(session.takeFreeOrder(orders.first { it.idx == 102 }, 5)!!.isSuccessful)
        waitFor("order state") { session.clientState.state == PacketClientStateChangedRequest.CLIENT_STATE_ORDER }
        assertEquals(102, session.clientState.orderRecord.idx)
        assertEquals(PacketClientStateChangedRequest.CLIENT_SUBSTATE_ORDER_CONFIRM, session.clientState.subState)
    }

    @Test
    fun acceptedOfferMovesClientState() {
        // Call sign 124 receives offer 103. Reading predlag throws until the offer is there, so
        // runCatching turns that into a polled condition.
        val session = startSession(124, "654321")
        waitFor("offer", 20000) { session.isLoggedIn && runCatching { session.predlag }.isSuccess }
        assertEquals(103, session.predlag.orderRecord.idx)
        val reply = session.sendPredlagResponse(session.predlag.orderRecord, true, 5)
        assertTrue(reply.message, reply.isSuccessful)
        waitFor("order state") { session.clientState.state == PacketClientStateChangedRequest.CLIENT_STATE_ORDER }
        assertEquals(103, session.clientState.orderRecord.idx)
        assertEquals(124, server.takenBy(103))
    }

    @Test
    fun echoKeepsIdleSessionAliveAndUnsentEventGoesAfterReconnect() {
        // Order 101 is taken first so that the arrived event later has an order to refer to.
        val session = loggedIn(123, "123456")
        assertTrue(session.takeFreeOrder(OrderRecord.NullOrderRecord.copy(idx = 101), 5)!!.isSuccessful)
        waitFor("order state") { session.clientState.orderRecord.idx == 101 }
        // idle longer than the poll interval: echoes keep it on the same connection
        val attempts = session.connectAttempt
        // Sleeps 5 s, past the 4 s poll interval. An echo request reaches the server, sessionState
        // stays 3 and connectAttempt is unchanged, so the session was not reconnected.
        Thread.sleep(5000)
        assertTrue(server.received(123).any { it is PacketEchoRequest })
        assertEquals(3, session.sessionState)
        assertEquals(attempts, session.connectAttempt)

        val port = server.port
        // With the server stopped, reportArrived still moves the local substate to in-place and
        // keeps the event in clientEvent.
        server.stop()
        waitFor("disconnect") { session.sessionState != 3 }
        session.reportArrived()
        waitFor("event kept") { session.clientEvent != null }
        assertEquals(PacketClientStateChangedRequest.CLIENT_SUBSTATE_ORDER_INPLACE, session.clientState.subState)

        // The server restarts on the same port from the same data file. The session logs in again
        // with more connect attempts, sends the arrived event for order 101, and clears
        // clientEvent afterwards.
        server = DispatchServer.start(port, dispatchDataFile)
        waitFor("relogin", 10000) { session.isLoggedIn }
        assertTrue(session.connectAttempt > attempts)
        waitFor("event sent") {
            server.received(123).any { it is PacketClientEventRequest && it.event == PacketClientEventRequest.EVENT_ARRIVED && it.orderid == 101 }
        }
        waitFor("event cleared") { session.clientEvent == null }
        assertNotNull(session.clientState.orderRecord)
    }
}
