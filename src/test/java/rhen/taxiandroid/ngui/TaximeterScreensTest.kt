/*
 * Drives frmGPSMeter through a logged-in Session by pushing GPS fixes into the shadowed
 * LocationManager, then checks the GpsMeter's fare, what the screen shows and what reaches the
 * server. Each test gets its meter in one of two ways: through an order accepted on
 * frmOrderAccept, or through the main menu entry with id 3. ride feeds four fixes and returns the
 * expected distance, stop pauses and then ends the trip, and byHand recomputes the fare for
 * comparison. The session field is set by login inside the two meter helpers, so fix and tripSent
 * work only after one of them has run.
 */
package rhen.taxiandroid.ngui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.Button
import android.widget.GridView
import android.widget.TextView
import app.gps.meter.GpsMeter
import app.money.Currency
import app.money.SpellerFacade
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import rhen.taxiandroid.comm.Session
import rhen.taxiandroid.protocol.OrderRecord
import rhen.taxiandroid.protocol.PacketRatingRequest
import rhen.taxiandroid.protocol.PacketTripFinishedInfoRequest
import rhen.taxiandroid.system.MainMenuRec
import java.math.BigDecimal
import java.math.RoundingMode

/** Issue 10: the taximeter screens fed with GPS fixes through the location manager's shadow. */
@RunWith(RobolectricTestRunner::class)
class TaximeterScreensTest : StandInScreenTest() {
    /**
     * Base time for every simulated fix, one hour before the instance is created; fix offsets it
     * by whole seconds.
     */
    private val t0 = System.currentTimeMillis() - 3600000
    private lateinit var session: Session

    /**
     * Emits one fix at t0 plus sec seconds, at a fixed longitude with 5 m accuracy, and idles so
     * the app's listeners handle it before returning.
     */
    private fun fix(sec: Int, lat: Double, speed: Float) {
        val lm = session.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = 37.61; this.speed = speed; accuracy = 5f; time = t0 + sec * 1000L
        })
        idle()
    }

    /**
     * The start fix comes at second 0 with speed 0, at the latitude that ride steps north from.
     */
    private fun meter(): frmGPSMeter {
        session.gpsMeter.setSimulationMode(true)
        session.gpsMeter.setSatelliteCount(5)
        fix(0, 55.75, 0f)
        return open(frmGPSMeter::class.java)
    }

    /** For an order: taken, then "client in car" on frmOrderAccept. */
    private fun meterForOrder(): frmGPSMeter {
        session = login()
        // Order 101 is taken and must come back successful; the wait then lasts until the client
        // state carries that order.
        assertTrue(session.takeFreeOrder(OrderRecord.NullOrderRecord.copy(idx = 101), 5)!!.isSuccessful)
        waitFor("order") { session.clientState.orderRecord.idx == 101 }
        val accept = open(frmOrderAccept::class.java)
        accept.onClickBtnLeft(View(accept))
        return meter()
    }

    /** Without an order: main menu item 3. */
    private fun meterFromMenu(before: () -> Unit = {}): frmGPSMeter {
        session = login()
        // before runs after login but before the menu opens, so a test can change prefs such as
        // tariffs in advance.
        before()
        val menu = open(frmMainMenu::class.java)
        val grid = menu.findViewById<GridView>(ViewIds.gridViewList)
        // Each grid row holds two buttons: every row view is built from the adapter and both
        // buttons are gathered. The one tagged with the MainMenuRec of id 3 is clicked.
        val buttons = (0 until grid.adapter.count).map { grid.adapter.getView(it, null, grid) }
            .flatMap { listOf(it.findViewById<Button>(ViewIds.btn1), it.findViewById<Button>(ViewIds.btn2)) }
        buttons.first { (it.tag as? MainMenuRec)?.id == 3 }.performClick()
        started(frmGPSMeter::class.java)
        return meter()
    }

    /** Four fixes 0.01° of latitude apart, a minute each; the distance in km. */
    private fun ride(from: Int = 60): Double {
        // Fixes land at seconds from, from+60, from+120 and from+180, each 0.01° north of the
        // last, at speed 18. With the default from of 60, the first comes one minute after the
        // start fix.
        for (i in 1..4) fix(from + 60 * (i - 1), 55.75 + 0.01 * i, 18f)
        // The expected distance is four equal latitude steps, each measured by GpsMeter.distanceKm
        // itself, so the check follows whatever that formula gives.
        return 4 * GpsMeter.distanceKm(55.75, 37.61, 55.76, 37.61)
    }

    /**
     * The right button on an active meter pauses it, and the left button on a paused meter ends
     * the trip, leaving state none.
     */
    private fun stop(m: frmGPSMeter) {
        m.onClickBtnRight(null)
        assertEquals(GpsMeter.GpsState.pause, session.gpsMeter.getState())
        m.onClickBtnLeft(View(m))
        assertEquals(GpsMeter.GpsState.none, session.gpsMeter.getState())
    }

    /** The stand-in's tariff: costkm per km, 3 an hour standing (the first minute), 100 boarding, whole roubles. */
    private fun byHand(km: Double, costkm: Int) =
        BigDecimal(km * costkm + 60.0 / 3600 * 3).setScale(2, RoundingMode.HALF_UP).add(BigDecimal(100)).setScale(0, RoundingMode.HALF_UP)

    /**
     * Sends the queued trips and expects exactly one PacketTripFinishedInfoRequest from call sign
     * 123; single fails on zero or on several.
     */
    private fun tripSent(): PacketTripFinishedInfoRequest {
        session.gpsMeter.getTripSender().sendTrips()
        return server.received(123).filterIsInstance<PacketTripFinishedInfoRequest>().single()
    }

    @Test
    fun tripWithOrderShowsTariffFareAndIsSent() {
        val m = meterForOrder()
        m.onClickBtnRight(null)
        val km = ride()
        stop(m)
        val sum = session.gpsMeter.getSum()
        assertEquals(byHand(km, 20), sum)
        // The shown total must equal the rouble formatter's wording of that same sum.
        assertEquals(SpellerFacade.forDefaultLocale().forCurrency(Currency.RUB).formatAmount(sum), m.findViewById<TextView>(ViewIds.tvTotalCost).text)
        val trip = tripSent()
        assertEquals(101, trip.orderId)
        // compareTo ignores scale, so a cost string with a different number of decimals still
        // matches the sum.
        assertEquals(0, BigDecimal(trip.cost).compareTo(sum))
    }

    @Test
    fun pauseHoldsTheCost() {
        val m = meterFromMenu()
        m.onClickBtnRight(null)
        ride()
        // The second right click pauses the meter. The sum read now must survive a further ride
        // starting at second 300 plus a refresh of the totals.
        m.onClickBtnRight(null)
        val held = session.gpsMeter.getSum()
        ride(300)
        m.updateTotals()
        assertEquals(held, session.gpsMeter.getSum())
        assertEquals(View.VISIBLE, m.findViewById<View>(ViewIds.tvPause).visibility)
    }

    @Test
    fun routePointAddedOnConfirmTripRunsOn() {
        val m = meterFromMenu()
        m.onClickBtnRight(null)
        m.findViewById<View>(ViewIds.btnGpsPointAdd).performClick()
        // Confirming the dialog's positive button adds route point 1, and the meter stays active.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(1, session.gpsMeter.getRouteNum())
        assertEquals(GpsMeter.GpsState.active, session.gpsMeter.getState())
    }

    @Test
    fun tariffChosenInButtonListChangesFare() {
        val m = meterFromMenu {
            val t1 = app.prefs.tariffs.single()
            // The second tariff, idx 2, copies the first with costkm 40 in every condition, so
            // only the per-km part of the fare differs.
            val t2 = t1.copy(idx = 2, name = "Загород", tariffcondList = t1.tariffcondList.map {
                it.copy(tarificator = it.tarificator.copy(costkm = BigDecimal(40)))
            })
            app.prefs.setTariffs(listOf(t1, t2))
        }
        m.onClickBtnRight(null)
        // With two tariffs, starting the meter opens frmButtonList. Row 1 picks the second tariff,
        // and the list's result intent is handed back to the meter by hand.
        val pick = started(frmButtonList::class.java)
        val list = open(frmButtonList::class.java, pick)
        val grid = list.findViewById<GridView>(ViewIds.gridViewList)
        grid.adapter.getView(1, null, grid).performClick()
        shadowOf(m).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).resultIntent)
        assertEquals(2, session.gpsMeter.getTariff()!!.idx)
        val km = ride()
        stop(m)
        assertEquals(byHand(km, 40), session.gpsMeter.getSum())
    }

    @Test
    fun ratingReachesServer() {
        val m = meterForOrder()
        // Setting askRating before finishTrip makes the meter ask for a rating. A rating of 5 must
        // reach the server, and the client state must return to 0.
        app.prefs.askRating = true
        m.finishTrip()
        val ask = started(frmRating::class.java)
        val rating = open(frmRating::class.java, ask)
        rating.onClickBtn5(View(rating))
        shadowOf(m).receiveResult(ask, Activity.RESULT_OK, shadowOf(rating).resultIntent)
        waitFor("rating") { server.received(123).any { it is PacketRatingRequest } }
        val sent = server.received(123).filterIsInstance<PacketRatingRequest>().single()
        assertEquals(5, sent.rating)
        assertEquals(0, session.clientState.state)
    }

    @Test
    fun fiscalReceiptOpensOnceServerHasIt() {
        val m = meterForOrder()
        m.onClickBtnRight(null)
        ride()
        stop(m)
        // The trip must be sent before the fiscal button works. The button then opens frmNews with
        // showtype 7 and a web path ending in the stored trip uuid.
        tripSent()
        m.findViewById<View>(ViewIds.btnFiscal).performClick()
        val news = started(frmNews::class.java)
        assertEquals(7, news.getIntExtra("showtype", 0))
        assertTrue(news.getStringExtra("webpath")!!.endsWith(app.prefs.getTripUuid()))
    }

    @Test
    fun tripWithoutOrderFromMainMenu() {
        val m = meterFromMenu()
        m.onClickBtnRight(null)
        // With the single default tariff no choice screen appears, and tariff idx 1 is used.
        assertEquals(1, session.gpsMeter.getTariff()!!.idx)
        val km = ride()
        stop(m)
        assertEquals(byHand(km, 20), session.gpsMeter.getSum())
        // A trip with no order is sent with an order id of zero or below.
        assertTrue(tripSent().orderId <= 0)
    }
}
