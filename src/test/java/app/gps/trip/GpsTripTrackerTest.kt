/*
 * Drives the GPS taximeter end to end under Robolectric. Each test builds a tariff from
 * Tarificator and TariffCond values and starts a trip with a first fix. It then pushes further
 * fixes through the location manager's shadow and checks the distances, times, fare and stored
 * trip that the tracker reports. Fix timestamps are whole-second offsets from t0, so every
 * interval a test asserts is set by the test itself. setUp takes the tracker from a freshly
 * created Session service and prepares it, and tearDown stops its updates; the restore test swaps
 * in a second tracker over the same session.
 */
package app.gps.trip

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import app.gps.meter.GpsMeter
import app.gps.meter.GpsTariffCalculator
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rhen.taxiandroid.comm.Session
import rhen.taxiandroid.protocol.GpsTariffGrid
import rhen.taxiandroid.protocol.Polygon
import rhen.taxiandroid.protocol.PolygonPoint
import rhen.taxiandroid.protocol.TariffCond
import rhen.taxiandroid.protocol.TariffingMatrixLine
import rhen.taxiandroid.protocol.Tarificator
import rhen.taxiandroid.protocol.TimeLimits
import rhen.taxiandroid.protocol.TimeLimitsInt
import rhen.taxiandroid.ngui.acceptLicence
import rhen.taxiandroid.protocol.tariff.TaxometrTariff
import rhen.taxiandroid.system.TripCalculator
import rhen.taxiandroid.system.TripDbHelper

/** The taximeter fed with GPS fixes through the location manager's shadow; fix times drive its clock. */
@RunWith(RobolectricTestRunner::class)
class GpsTripTrackerTest {
    /**
     * t0 lies an hour in the past, so fix times t0 + sec * 1000 stay earlier than the real clock
     * for every sec used here, the largest being 310.
     */
    private val t0 = System.currentTimeMillis() - 3600000
    private lateinit var session: Session
    private lateinit var tracker: GpsTripTracker
    private lateinit var lm: LocationManager

    @Before
    fun setUp() {
        // Both location permissions are granted on the shadow application before the Session
        // service is built below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        acceptLicence()
        // The service is only created, not started; its gpsMeter is the tracker under test.
        session = Robolectric.buildService(Session::class.java).create().get()
        lm = session.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Enables the GPS provider, the provider that fix reports every Location on.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        tracker = session.gpsMeter
        prepare(tracker)
    }

    @After
    fun tearDown() {
        // tracker is lateinit, so the check skips stopUpdates when setUp failed before assigning
        // it; after the restore test this stops the replacement tracker.
        if (::tracker.isInitialized) tracker.stopUpdates()
    }

    private fun prepare(t: GpsTripTracker) {
        // prepare is applied again to the tracker built in restoredMeterGoesOnFromSavedCounters,
        // so every tracker under test gets the same settings.
        t.setSimulationMode(true)
        t.setSatelliteCount(5)
    }

    /**
     * Speed goes into Location.speed in metres per second and accuracy in metres; the default of 5
     * counts as a good fix, and the tests use 200 for a poor one. Example: fix(60, 55.009, 10f) is
     * timed t0 + 60000. Idling the main looper runs the queued delivery before fix returns, so an
     * assertion on the next line already sees that fix.
     */
    private fun fix(sec: Int, lat: Double, speed: Float, accuracy: Float = 5f) {
        val l = Location(LocationManager.GPS_PROVIDER)
        l.latitude = lat
        l.longitude = 37.0
        l.speed = speed
        l.accuracy = accuracy
        l.time = t0 + sec * 1000L
        shadowOf(lm).simulateLocation(l)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Only the cost per km, the minimum and the ratio vary between tests, and the other arguments
     * stay fixed; tests needing other prices override fields with copy. ratio is a String so that
     * "1.5" gives an exact BigDecimal.
     */
    private fun tarificator(idx: Int, costkm: Int = 20, min: Int = 0, ratio: String = "1") = Tarificator(idx, "T$idx", BigDecimal(costkm),
            BigDecimal(60), BigDecimal(50), BigDecimal(min), BigDecimal(ratio), BigDecimal(5), 60, "", BigDecimal.ONE, BigDecimal.ZERO, BigDecimal.ONE, 0)

    /**
     * The grid defaults to empty polygon and matrix lists; only zoneToZoneMatrixPrice passes one.
     */
    private fun tariff(vararg conds: TariffCond, grid: GpsTariffGrid = GpsTariffGrid(listOf(), listOf())) =
            TaxometrTariff(1, "Город", conds.toList(), grid, BigDecimal.ONE, BigDecimal.ONE, BigDecimal.ZERO, false)

    /**
     * limits null leaves the condition without a time window; only timeLimitSwitchesTarificator
     * passes one.
     */
    private fun cond(t: Tarificator, limits: TimeLimits? = null) = TariffCond(t.idx, t, 0, 0.0, 0.0, null, limits, 0, 0)

    /**
     * The fix at second 0 and latitude 55.0 is delivered before the tariff is set and the trip
     * started; later legs are measured from it, and poorAccuracyFixIgnored finds it as the last
     * point.
     */
    private fun start(tariff: TaxometrTariff) {
        fix(0, 55.0, 0f)
        tracker.setTariff(tariff)
        tracker.setTripId(-1)
        tracker.resetState(false)
        tracker.startTrip()
    }

    /**
     * Expected distances come from GpsMeter.distanceKm on the same coordinates rather than from
     * fixed numbers, so the 1e-9 tolerance only absorbs rounding.
     */
    private fun km(lat1: Double, lat2: Double) = GpsMeter.distanceKm(lat1, 37.0, lat2, 37.0)

    @Test
    fun fareByTariffRulesAndTripStored() {
        // The asserted times fit each interval taking the speed of the fix that opens it: 0–60
        // stands (opened at speed 0), 60–120 and 120–130 move (70 s), and 130–310 stands (180 s).
        // That gives 240 s standing in two stands, and with 60 s free in each, 0 + 120 s is paid.
        start(tariff(cond(tarificator(1, ratio = "1.5"))))
        fix(60, 55.009, 10f)
        fix(120, 55.018, 10f)
        fix(130, 55.018, 0f)
        fix(310, 55.018, 0f)
        // The fixes at 130 and 310 repeat latitude 55.018 and add no distance. totalAllDistKoef is
        // d times the ratio 1.5.
        val d = km(55.0, 55.009) + km(55.009, 55.018)
        assertEquals(d, tracker.getTrip().totalDist, 1e-9)
        assertEquals(d * 1.5, tracker.getTrip().totalAllDistKoef, 1e-9)
        assertEquals(70000L, tracker.getTimeMove())
        assertEquals(240000L, tracker.getStandTime())
        // two stands, 60 s free each: 120 s of standing is paid
        assertEquals(120000L, tracker.getFreeStandTime())
        assertEquals(120000L, tracker.getTrip().totalIdlePeriod)
        tracker.finishTrip()
        // 20 per km of distance x 1.5, 60 an hour standing, 1 a minute moving, 50 boarding; whole roubles
        val byHand = BigDecimal(d * 1.5 * 20 + 120.0 / 3600 * 60 + 70.0 / 60).setScale(2, RoundingMode.HALF_UP).add(BigDecimal(50))
        assertEquals(byHand.setScale(0, RoundingMode.HALF_UP), tracker.getSum())
        // single() also asserts that finishTrip stored exactly one trip. compareTo ignores scale,
        // so a stored cost written with a different scale still matches. timeTrip is 310 s, the
        // span from the first fix to the last.
        val stored = TripDbHelper(session).selectTrips().single()
        assertEquals(0, tracker.getSum().compareTo(stored.cost_tax))
        assertEquals(310000L, stored.timeTrip)
    }

    @Test
    fun minimumCostApplies() {
        // Asserts that the sum equals the 150 minimum set on the tarificator for this two-leg
        // trip.
        start(tariff(cond(tarificator(1, min = 150))))
        fix(60, 55.009, 10f)
        fix(120, 55.018, 10f)
        tracker.finishTrip()
        assertEquals(BigDecimal(150), tracker.getSum())
    }

    @Test
    fun moveTimeCostOfTheLastInterval() {
        // Cost per km, idle cost and boarding cost are all zero, so only timeMoveCost of 60 can
        // add to the sum.
        start(tariff(cond(tarificator(1, costkm = 0).copy(costidle = BigDecimal.ZERO, costposad = BigDecimal.ZERO,
                timeMoveCost = BigDecimal(60)))))
        fix(60, 55.009, 10f)
        // a fix of poor accuracy updates the segment once: 60 s moving at 60 a minute
        fix(120, 55.018, 10f, accuracy = 200f)
        assertEquals(BigDecimal(60), tracker.getSum())
    }

    @Test
    fun pauseStopsTheCount() {
        // After pauseTrip at second 60, the fixes at 120 and 180 add neither time nor distance.
        // After startTrip, the fix at 240 adds 60 s and only the leg 55.027 to 55.036, so the jump
        // from 55.009 to 55.027 made while paused is never counted: 60 s + 60 s = 120000 ms.
        start(tariff(cond(tarificator(1))))
        fix(60, 55.009, 10f)
        tracker.pauseTrip()
        fix(120, 55.018, 10f)
        fix(180, 55.027, 10f)
        assertEquals(60000L, tracker.getAllTimeTrip())
        assertEquals(km(55.0, 55.009), tracker.getTrip().totalDist, 1e-9)
        tracker.startTrip()
        fix(240, 55.036, 10f)
        assertEquals(120000L, tracker.getAllTimeTrip())
        assertEquals(km(55.0, 55.009) + km(55.027, 55.036), tracker.getTrip().totalDist, 1e-9)
    }

    @Test
    fun zoneToZoneMatrixPrice() {
        // Longitudes 36.99 to 37.01 hold every fix's 37.0. Zone 1 spans latitudes 54.995–55.005
        // and holds the start at 55.0; zone 2 spans 55.015–55.025 and holds the last fix at 55.02;
        // the fix at 55.009 lies in neither.
        fun square(id: Int, lat: Double) = Polygon(id, listOf(PolygonPoint(1, 36.99, lat), PolygonPoint(2, 37.01, lat),
                PolygonPoint(3, 37.01, lat + 0.01), PolygonPoint(4, 36.99, lat + 0.01)))
        val grid = GpsTariffGrid(listOf(square(1, 54.995), square(2, 55.015)),
                listOf(TariffingMatrixLine(7, 1, 2, BigDecimal(300), BigDecimal(100), 0)))
        start(tariff(cond(tarificator(1, costkm = 0).copy(costidle = BigDecimal.ZERO, costposad = BigDecimal.ZERO,
                timeMoveCost = BigDecimal.ZERO)), grid = grid))
        fix(60, 55.009, 10f)
        fix(120, 55.02, 10f)
        tracker.finishTrip()
        assertEquals(BigDecimal(300), tracker.getSum())
        assertEquals(BigDecimal(300), GpsTariffCalculator.calcGridCost(grid, tracker.getTrip().getTripGpsPoints()))
    }

    @Test
    fun restoredMeterGoesOnFromSavedCounters() {
        // Saves the counters after two moving legs (120 s), then builds a new GpsTripTracker over
        // the same session and prepares it. subState is set to 8 before restoreTrip, which then
        // reports an active state with the saved time and distance.
        start(tariff(cond(tarificator(1))))
        fix(60, 55.009, 10f)
        fix(120, 55.018, 10f)
        TripCalculator(session).save(tracker)
        val dist = tracker.getTrip().totalDist
        tracker.stopUpdates()
        tracker = GpsTripTracker(session)
        prepare(tracker)
        session.clientState.subState = 8
        tracker.restoreTrip()
        assertEquals(GpsMeter.GpsState.active, tracker.getState())
        assertEquals(120000L, tracker.getAllTimeTrip())
        assertEquals(dist, tracker.getTrip().totalDist, 1e-9)
        // The first fix after restoring, at 180, adds no time and no distance from 55.018. Only
        // 180 to 240 counts: 120 + 60 = 180 s, and the distance grows by the leg 55.027 to 55.036
        // alone.
        fix(180, 55.027, 10f)
        fix(240, 55.036, 10f)
        assertEquals(180000L, tracker.getAllTimeTrip())
        assertEquals(dist + km(55.027, 55.036), tracker.getTrip().totalDist, 1e-9)
    }

    @Test
    fun poorAccuracyFixIgnored() {
        // The 200 m accuracy fix at 60 changes neither the distance nor the last point. The good
        // fix at 120 is then measured from 55.0 as one leg up to 55.018.
        start(tariff(cond(tarificator(1))))
        fix(60, 55.009, 10f, accuracy = 200f)
        assertEquals(0.0, tracker.getTrip().totalDist, 1e-9)
        assertEquals(55.0, tracker.getLastPoint()!!.latitude, 1e-9)
        fix(120, 55.018, 10f)
        assertEquals(km(55.0, 55.018), tracker.getTrip().totalDist, 1e-9)
    }

    @Test
    fun timeLimitSwitchesTarificator() {
        // No trip is started; only the active tarificator is read. Tarificator 2, with a window,
        // is listed before the unrestricted tarificator 1. A window from an hour ago to an hour
        // ahead makes 2 active, and a window that ended an hour ago leaves 1 active.
        val now = System.currentTimeMillis()
        fun limits(from: Long, to: Long) = TimeLimits(listOf(TimeLimitsInt(1, Date(from), Date(to))))
        tracker.setTariff(tariff(cond(tarificator(2), limits(now - 3600000, now + 3600000)), cond(tarificator(1))))
        assertEquals(2, tracker.getActiveTariff().idx)
        tracker.setTariff(tariff(cond(tarificator(2), limits(now - 7200000, now - 3600000)), cond(tarificator(1))))
        assertEquals(1, tracker.getActiveTariff().idx)
    }
}
