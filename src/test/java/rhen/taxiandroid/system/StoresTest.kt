/*
 * Checks the app's on-device stores across simulated restarts, where each restart is a new helper
 * object over the same Robolectric context and files. TaxiStateDatabase saves and loads the client
 * state with its order and tariff, and must upgrade a version-9 table that holds the tariff as hex
 * text. EventCacheHelper keeps one unsent event, cleared by saving null. TripSender keeps finished
 * trips in TripDbHelper's store.
 */
package rhen.taxiandroid.system

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import java.math.BigDecimal
import java.util.Date
import java.util.Vector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rhen.taxiandroid.comm.Session
import rhen.taxiandroid.protocol.AddressRecord
import rhen.taxiandroid.protocol.PacketClientEventRequest
import rhen.taxiandroid.protocol.TripInfo
import rhen.taxiandroid.system.tariff.TariffParser

@RunWith(RobolectricTestRunner::class)
class StoresTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * Upper-case hex of the UTF-8 bytes, two digits per byte. Legacy tariff text carries its name
     * in this form.
     */
    private fun hex(s: String) = s.toByteArray(Charsets.UTF_8).joinToString("") { "%02X".format(it) }
    /**
     * In Kotlin a "$" not followed by a name or a brace stays literal, so only ${hex(...)} is
     * substituted. The result parses as a tariff with index 3 and the hex-encoded name.
     */
    private val legacyTariff = "3$${hex("Дневной")}$$0$0$0$1$1"

    @Test
    fun clientStateAndOrderSurviveARestart() {
        val empty = TaxiStateDatabase(app).loadState()
        // A fresh database loads a default state with state -1. Its orderRecord is the base copied
        // for the order below.
        assertEquals(-1, empty.state)
        val order = empty.orderRecord.copy(idx = 42, from = "Ленина 1", to = "Мира 2", paymenttype = 1,
            addressList = listOf(AddressRecord("Ленина 1", 55.7, 37.6, 10)), tariff = TariffParser.parse(legacyTariff))
        // Each step opens a new TaxiStateDatabase, so anything loaded must have gone through the
        // database file.
        TaxiStateDatabase(app).saveState(empty.copy(state = 5, subState = 3, orderRecord = order))

        val st = TaxiStateDatabase(app).loadState()
        assertEquals(5, st.state)
        assertEquals(3, st.subState)
        // statePhotoOsmotr was never set, so it loads as 0.
        assertEquals(0, st.statePhotoOsmotr)
        assertEquals(42, st.orderRecord.idx)
        assertEquals("Мира 2", st.orderRecord.to)
        assertEquals(1, st.orderRecord.paymenttype)
        assertEquals("Ленина 1", st.orderRecord.addressList.single().name)
        assertEquals("Дневной", st.orderRecord.tariff!!.name)
    }

    @Test
    fun version9DatabaseIsUpgradedWithItsRowAndLegacyHexTariff() {
        // The database file is built by hand before the helper first opens it, so the helper meets
        // an existing version-9 schema instead of creating its own.
        val file = app.getDatabasePath("taxiandroidstatedb").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("create table tblstateclient (idx integer primary key autoincrement, stateclient integer, orderid integer, commenttxt TEXT, fromtxt TEXT, totxt TEXT, tariff TEXT, tariff_encrypted TEXT, fio TEXT, phonecat TEXT, namelogo TEXT, summatarifgrid2 double, waiting integer, distance integer, endtime TEXT, finishordertime long, statuscomplete TEXT, substateclient integer, notsendevent TEXT,maxcredit double, maxcredit_percent double,phone TEXT, addresslist TEXT, isbonustrip integer, paymenttype integer, idxdistrict integer, canclientlate integer, cantaxwaittime integer, canCancelOrder integer)")
            db.insert("tblstateclient", null, ContentValues().apply {
                // The tariff is only in tariff_encrypted, as hex of the whole legacy text, whose
                // name is already hex inside it.
                put("stateclient", 4); put("substateclient", 2); put("orderid", 9); put("tariff_encrypted", hex(legacyTariff))
                // The remaining text columns get empty strings rather than nulls.
                for (c in listOf("commenttxt", "fromtxt", "totxt", "fio", "phonecat", "namelogo", "statuscomplete", "phone", "addresslist")) put(c, "")
            })
            // This is the schema version the helper compares with its own when it opens the file.
            db.version = 9
        }
        val st = TaxiStateDatabase(app).loadState()
        assertEquals(4, st.state)
        assertEquals(9, st.orderRecord.idx)
        assertEquals("Дневной", st.orderRecord.tariff!!.name)
    }

    @Test
    fun unsentEventIsKeptAcrossARestart() {
        // The first use of the database file is a save.
        EventCacheHelper(app).saveEvent(PacketClientEventRequest("TaxStart", 42))
        val back = EventCacheHelper(app).loadEvent()!!
        assertEquals("TaxStart", back.event)
        assertEquals(42, back.orderid)
        // Saving null clears the stored event, so the next load returns null.
        EventCacheHelper(app).saveEvent(null)
        assertNull(EventCacheHelper(app).loadEvent())
    }

    @Test
    fun finishedTripIsStoredForTheSenderUntilTheServerTakesIt() {
        // Only uuid, order id and cost are checked after storing; the other constructor values
        // just fill the trip.
        val trip = TripInfo(BigDecimal("150.5"), 3.2, 3.4, 60, 600, Date(1000), Date(601000), 42, 0, Vector(),
            BigDecimal.ZERO, BigDecimal.ZERO, "Дневной", 3, 500, 40, BigDecimal.ZERO, "uuid-1", listOf())
        // Robolectric builds the Session without calling its lifecycle methods, so here it is a
        // plain object whose sessionState the test sets by hand.
        val session = Robolectric.buildService(Session::class.java).get()
        // addTrip stores the trip at once, so TripDbHelper over the same context sees exactly one
        // row.
        TripSender(session).addTrip(trip)
        val stored = TripDbHelper(app).selectTrips().single()
        assertEquals("uuid-1", stored.uuid)
        assertEquals(42, stored.orderId)
        // compareTo ignores scale, so 150.5 still matches if the store returns it with a different
        // number of decimals.
        assertEquals(0, trip.cost.compareTo(stored.cost))

        // After a restart the sender still holds it; offline, or when the server does not
        // acknowledge it, the trip stays stored.
        val sender = TripSender(session)
        assertTrue(sender.hasTrip("uuid-1"))
        // A trip finished after the restart, before the first send, joins the stored one.
        sender.addTrip(trip.copy(uuid = "uuid-3"))
        // The first send runs with the session in its initial state; the second runs after
        // sessionState is set to 3.
        sender.sendTrips()
        session.sessionState = 3
        sender.sendTrips()
        assertTrue(sender.hasTrip("uuid-1"))
        assertTrue(sender.hasTrip("uuid-3"))
        // uuid-2 was never added, which shows hasTrip answers for one uuid and not for any stored
        // trip.
        assertFalse(sender.hasTrip("uuid-2"))
    }
}
