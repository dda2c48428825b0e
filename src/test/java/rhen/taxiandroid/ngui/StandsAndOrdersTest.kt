/*
 * Covers stands, free orders, offers, the order in progress, navigation and reservations for call
 * signs 123 and 124 against DispatchServer. Tests log in through StandInScreenTest, open screens
 * directly, and hand back the results of the minute list and the confirmation by hand. Assertions
 * combine screen text, the packets the server received, which driver the server says holds an
 * order, and the Session's client state and subState.
 */
package rhen.taxiandroid.ngui

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.Button
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.yandex.metrica.YandexMetrica
import lime.taxi.driver.id175.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import rhen.taxiandroid.protocol.AddressRecord
import rhen.taxiandroid.protocol.OrderRecord
import rhen.taxiandroid.protocol.PacketClientEventRequest
import rhen.taxiandroid.protocol.PacketConfirmReservOrderRequest
import rhen.taxiandroid.protocol.PacketPredlagResponse
import rhen.taxiandroid.system.Base64Coder
import java.io.File

/** Issue 9: stands, free orders, offers, the order in progress, navigation and reservations. */
@RunWith(RobolectricTestRunner::class)
class StandsAndOrdersTest : StandInScreenTest() {
    /**
     * Answers the frmMinuteList that the screen started, putting the chosen minutes in the
     * minuteTime extra.
     */
    private fun minutes(screen: Activity, n: Int) {
        shadowOf(screen).receiveResult(started(frmMinuteList::class.java), Activity.RESULT_OK, Intent().putExtra("minuteTime", n))
    }

    private fun confirm(screen: Activity) {
        shadowOf(screen).receiveResult(started(frmConfirmation::class.java), Activity.RESULT_OK, Intent())
    }

    /**
     * Logs in as 123 and takes the order straight through the Session, using NullOrderRecord with
     * only idx changed. It returns once the client state shows that order.
     */
    private fun takeOrder(idx: Int) = login().also { s ->
        assertTrue(s.takeFreeOrder(OrderRecord.NullOrderRecord.copy(idx = idx), 5)!!.isSuccessful)
        waitFor("order") { s.clientState.orderRecord.idx == idx }
    }

    @Test
    fun checkInOnStandMarksIt() {
        val session = login()
        val menu = open(frmStoyanMenu::class.java, Intent().putExtra("stoyanidx", 1).putExtra("stoyanname", "Вокзал"))
        menu.onClickBtnCheck(View(menu))
        waitFor("check-in") { session.stateStorage.isCheckedOnStoyan && session.stateStorage.currentStoyanId == 1 }
        val list = open(frmStoyanList::class.java)
        // The cell for grid position 0 is built from the adapter. Its first text shows the
        // checked-in stand's name between asterisks, and its second begins with a crew count of 1.
        val cell = frmStoyanList.getGridAdapter(list).getView(0, null, list.findViewById(ViewIds.gridView1))
        val box = cell.findViewById<StoyanBox>(R.id.stoyanbox)
        assertEquals("* Вокзал *", (box.getChildAt(0) as TextView).text)
        assertTrue((box.getChildAt(1) as TextView).text.startsWith("Экипажей: 1"))
    }

    @Test
    fun freeOrderTakenReachesOrderAccept() {
        val session = login()
        val list = open(frmFreeOrderList::class.java, Intent().putExtra("stoyanidx", 1).putExtra("stoyanname", "Вокзал").putExtra("freelist", true))
        val grid = list.findViewById<GridView>(ViewIds.gridViewList)
        waitFor("orders") { grid.adapter?.count == 1 }
        // A null view is enough for performItemClick, and the click starts frmOrderPredlag.
        grid.performItemClick(null, 0, 0)
        val offer = open(frmOrderPredlag::class.java, started(frmOrderPredlag::class.java))
        offer.onClickBtnAccept(View(offer))
        // Accepting asks for the arrival minutes; answering 5 completes the take. The server then
        // records 123 as holding order 101, and the Session moves to state 6.
        minutes(offer, 5)
        assertTrue(offer.isFinishing)
        assertEquals(123, server.takenBy(101))
        waitFor("state 6") { session.clientState.state == 6 && session.clientState.orderRecord.idx == 101 }
        // Opening frmTemp in state 6 leads to frmOrderAccept being started, which started then
        // picks up.
        open(frmTemp::class.java)
        val accept = open(frmOrderAccept::class.java, started(frmOrderAccept::class.java))
        assertTrue(accept.findViewById<TextView>(ViewIds.tvFrom).text.endsWith("Вокзальная пл., 1"))
    }

    @Test
    fun orderTakenByAnotherDriverIsRefused() {
        val session = login()
        val order = session.getAllFreeOrders().first { it.idx == 101 }
        // Driver 124 takes order 101 first over a raw socket, so the later accept by 123 must be
        // refused.
        takeAs(124, "654321", 101)
        // Setting waitingOrder directly gives the offer screen its order without any offer from
        // the server; the freeorder extra marks it as a free order.
        session.waitingOrder = order
        val offer = open(frmOrderPredlag::class.java, Intent().putExtra("freeorder", true))
        offer.onClickBtnAccept(View(offer))
        minutes(offer, 5)
        // The refusal must come as frmMessage with this text, and the server must still show 124
        // as the holder.
        assertEquals("Заказ уже взят другим водителем", started(frmMessage::class.java).getStringExtra("message"))
        assertEquals(124, server.takenBy(101))
    }

    @Test
    fun offerAcceptedWithFiveMinutes() {
        val session = login(124, "654321")
        // The server data offers an order to 124 at login, so frmOrderPredlag is started without
        // any tap.
        val offer = open(frmOrderPredlag::class.java, started(frmOrderPredlag::class.java))
        offer.onClickBtnAccept(View(offer))
        minutes(offer, 5)
        val reply = server.received(124).filterIsInstance<PacketPredlagResponse>().single()
        assertTrue(reply.isAccepted)
        // The reply must be an acceptance that carries the 5 minutes chosen above.
        assertEquals(5, reply.waitTime.toInt())
        waitFor("state 6") { session.clientState.state == 6 && session.clientState.orderRecord.idx == 103 }
    }

    @Test
    fun arrivalBelowShortestWaitMarksShortest() {
        login()
        // An arrival of 2 minutes is below the shortest choice, so the first button, 5 minutes, is
        // the one marked with asterisks.
        val list = open(frmMinuteList::class.java, Intent().putExtra("ispredvar", false).putExtra("predvartime", "")
            .putExtra("arriving_time_minutes", "2"))
        val buttons = list.findViewById<LinearLayout>(ViewIds.llMinuteButtons)
        assertEquals("* 5 минут(ы) *", (buttons.getChildAt(0) as Button).text.toString())
    }

    @Test
    fun reservationOfferAcceptedIsTrackedAsBooking() {
        // Reads the data file and marks reservation 0 as offered to 123.
        val data = ObjectMapper().readTree(dispatchDataFile) as ObjectNode
        (data.path("reservations")[0] as ObjectNode).put("offerTo", 123) // the office offers reservation 201
        server.stop()
        // The server restarts on a temporary copy of that data before login, so the offer arrives
        // when 123 logs in.
        server = startDispatch(File.createTempFile("dispatch", ".json").apply { deleteOnExit(); ObjectMapper().writeValue(this, data) })
        login()
        val offer = open(frmReservOrderPredlag::class.java, started(frmReservOrderPredlag::class.java))
        // Events recorded during login are cleared, so the check sees only those from the accept:
        // exactly one event whose name starts with Predv, the booking.
        YandexMetrica.events.clear()
        offer.onClickBtnAccept(View(offer))
        assertTrue(server.received(123).filterIsInstance<PacketPredlagResponse>().single().isAccepted)
        assertEquals(listOf("Predv Order Booking"), YandexMetrica.events.filter { it.startsWith("Predv") })
    }

    @Test
    fun offerTimesOut() {
        login(124, "654321")
        val offer = open(frmOrderPredlag::class.java, started(frmOrderPredlag::class.java))
        // Shortening the timeout to 1 lets the screen answer by itself: a decline is sent and the
        // screen closes.
        frmOrderPredlag.setTimeOut(offer, 1)
        waitFor("decline") { server.received(124).any { it is PacketPredlagResponse } }
        assertFalse(server.received(124).filterIsInstance<PacketPredlagResponse>().single().isAccepted)
        waitFor("closed") { offer.isFinishing }
        // A holder of 0 means no driver took order 103.
        assertEquals(0, server.takenBy(103))
    }

    @Test
    fun arrivedThenClientInCarOpensTaximeter() {
        val session = takeOrder(101)
        session.gpsMeter.onLocationChanged(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 55.75; longitude = 37.61; accuracy = 5f; time = System.currentTimeMillis()
        })
        // The GPS fix and updateEkipInPlace come before the arrival button, whose EVENT_ARRIVED
        // the server must then receive.
        session.gpsMeter.updateEkipInPlace()
        val menu = open(frmOrderAcceptMenu::class.java)
        menu.onClickBtnToAddress(View(menu))
        waitFor("arrived") { server.received(123).any { it is PacketClientEventRequest && it.event == PacketClientEventRequest.EVENT_ARRIVED } }
        // After the arrival, the Session's subState is 7.
        assertEquals(7, session.clientState.subState)
        val accept = open(frmOrderAccept::class.java)
        accept.onClickBtnLeft(View(accept))
        val temp = started(frmTemp::class.java)
        // The client-in-car button starts frmTemp with stateclient -2, and opening it starts
        // frmGPSMeter with the tariff named in the server data.
        assertEquals(-2, temp.getIntExtra("stateclient", 0))
        open(frmTemp::class.java, temp)
        started(frmGPSMeter::class.java)
        assertEquals("Город", session.gpsMeter.getTariff()!!.name)
    }

    @Test
    fun stateEchoDuringTripOpensNoScreenAgain() {
        val session = takeOrder(101)
        // The pending state is drained first, so only the echo of startTaxometerWait could put
        // something back in the queue.
        session.eventQueue.takePendingState()
        val shown = session.clientState
        session.startTaxometerWait(false)
        // !== compares identity, so this waits for a new clientState object to arrive.
        waitFor("echo") { session.clientState !== shown }
        assertEquals(8, session.clientState.subState)
        // The echo moves subState to 8 but leaves the event queue empty, so no screen is queued
        // for it.
        assertTrue(session.eventQueue.isEmpty)
    }

    @Test
    fun cancelAfterConfirmationReturnsToStandList() {
        val session = takeOrder(101)
        val menu = open(frmOrderAcceptMenu::class.java)
        menu.onClickBtnCancelOrder(View(menu))
        confirm(menu)
        waitFor("cancelled") { session.clientState.state == 0 }
        // After the cancel, the server shows no holder for order 101 (0).
        assertEquals(0, server.takenBy(101))
        open(frmTemp::class.java)
        // With state 0, opening frmTemp leads to the stand list.
        started(frmStoyanList::class.java)
    }

    @Test
    fun addressOpensNavigatorIntent() {
        login()
        val maps = ComponentName("com.example.maps", "com.example.maps.Map")
        // Registers an activity that handles VIEW intents with the geo scheme, and selects its
        // package as the map app in prefs.
        shadowOf(app.packageManager).addActivityIfNotPresent(maps)
        shadowOf(app.packageManager).addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("geo") })
        app.prefs.setMapAppPackage("com.example.maps")
        // The screen reads its addresses from the adrlist extra as one string, packed with
        // AddressRecord.packToStr and Base64Coder.
        val adr = AddressRecord.packToStr(listOf(AddressRecord("Вокзальная пл., 1", 55.75, 37.61, 0)), Base64Coder.getOrCreateInstance())
        val screen = open(frmChooseAddress::class.java, Intent().putExtra("adrlist", adr))
        val grid = screen.findViewById<GridView>(ViewIds.lvAddress)
        grid.adapter.getView(0, null, grid).performClick()
        // startedWhere skips any other starts that came before the VIEW intent.
        val nav = startedWhere("navigator") { it.action == Intent.ACTION_VIEW }
        assertEquals(Intent.ACTION_VIEW, nav.action)
        assertEquals("com.example.maps", nav.`package`)
        // The geo URI must begin with the address's latitude and longitude.
        assertTrue(nav.dataString!!.startsWith("geo:55.75,37.61"))
    }

    @Test
    fun navigationWithoutAppListShowsItsMessage() {
        val screen = open(Activity::class.java)
        // A null app list makes navigateWithChooser show a toast saying that no map or navigation
        // app is installed.
        AppChooserAdapter.navigateWithChooser(screen, null, app.prefs, "", 0.0, 0.0, false, false)
        assertEquals("Не установлено ни одной программы карт или навигации", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun reservationReservedThenConfirmedWhenTheOfficeAsks() {
        val session = login()
        val list = open(frmReservationOrderList::class.java)
        // Tapping position 1 of the reservation list starts frmReservOrderPredlag.
        list.findViewById<GridView>(ViewIds.gridViewList).performItemClick(null, 1, 1)
        val reserve = open(frmReservOrderPredlag::class.java, started(frmReservOrderPredlag::class.java))
        reserve.countdown = 0
        reserve.onClickBtnAccept(View(reserve))
        assertEquals(123, server.takenBy(202))
        // After the accept, the server holds reservation 202 for 123 and the Session moves to
        // state 13.
        waitFor("state 13") { session.clientState.state == 13 && session.clientState.orderRecord.idx == 202 }
        open(frmTemp::class.java)
        val confirm = open(frmReservOrderConfirm::class.java, started(frmReservOrderConfirm::class.java))
        confirm.onClickBtnAccept(View(confirm))
        // Confirming asks for minutes; the 10 chosen are sent with order 202 in the confirm
        // request, and the Session then moves the order to state 6.
        minutes(confirm, 10)
        val sent = server.received(123).filterIsInstance<PacketConfirmReservOrderRequest>().single()
        assertEquals(202 to 10, sent.orderIdx to sent.waitTime.toInt())
        waitFor("order") { session.clientState.state == 6 && session.clientState.orderRecord.idx == 202 }
    }
}
