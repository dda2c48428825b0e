/*
 * Tracks a taxi trip from Android GPS fixes and feeds them into the GpsMeter base class, which
 * keeps distance, stand and cost counters. The constructor registers location and satellite-status
 * listeners and starts a one-second timer. Each fix passes the mock-location filter, is added
 * under the trip lock, and can become the pending point that sendPendingGps later sends through
 * the Session. startTrip, pauseTrip and finishTrip move the meter between none, active and pause,
 * and each step is logged as a Jackson JSON event. finishTrip builds a TripInfo for TripSender,
 * and stopUpdates releases the listeners and timers.
 */
package app.gps.trip

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.location.GpsSatellite
import android.location.GpsStatus
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import java.math.BigDecimal
import java.math.RoundingMode
import java.sql.Time
import java.util.ArrayList
import java.util.Date
import java.util.Timer

import app.gps.meter.GpsMeter
import app.gps.meter.GpsTariffCalculator

import lime.taxi.driver.id175.R

import rhen.taxiandroid.comm.Session
import rhen.taxiandroid.gps.data.triplog.CalcTripMInfo
import rhen.taxiandroid.gps.data.triplog.dto.GpsCoord
import rhen.taxiandroid.gps.data.triplog.dto.TripResult
import rhen.taxiandroid.gps.data.triplog.events.OnAddGpsPoint
import rhen.taxiandroid.gps.data.triplog.events.OnFinish
import rhen.taxiandroid.gps.data.triplog.events.OnGpsCoord
import rhen.taxiandroid.gps.data.triplog.events.OnPause
import rhen.taxiandroid.gps.data.triplog.events.OnResult
import rhen.taxiandroid.gps.data.triplog.events.OnResume
import rhen.taxiandroid.gps.data.triplog.events.OnSetTariff
import rhen.taxiandroid.gps.data.triplog.events.OnStart
import rhen.taxiandroid.gps.data.triplog.events.OnWaitModeChange
import rhen.taxiandroid.protocol.GPSPointRecord
import rhen.taxiandroid.protocol.OrderRecord
import rhen.taxiandroid.protocol.TripInfo
import rhen.taxiandroid.protocol.tariff.TaxometrTariff
import rhen.taxiandroid.system.ServerTime
import rhen.taxiandroid.system.TaxiSettings
import rhen.taxiandroid.system.TripCalculator
import rhen.taxiandroid.system.TripSender

/**
 * The context must also implement Session: prefs, the state checks and the send and stop calls all
 * cast it, so any other Context fails with a ClassCastException.
 */
class GpsTripTracker @SuppressLint("MissingPermission") constructor(context: Context) : GpsMeter(), LocationListener, GpsStatus.Listener {
    /**
     * Wall-clock ms set by markActivity; getIdleMillis measures from it so restartGpsIfIdle can
     * detect a stalled receiver.
     */
    private var lastActivityTime: Long = System.currentTimeMillis()
    /**
     * Wall-clock ms of the last pending-point send; sendPendingGps compares the time since then
     * with gpsSendIntervalMs.
     */
    private var lastFixTime: Long = System.currentTimeMillis()
    private val context: Context = context
    private val log: Logger = LoggerFactory.getLogger(GpsTripTracker::class.java)
    private val mapper: ObjectMapper = ObjectMapper()
    private val locationManager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val prefs: TaxiSettings = (context as Session).prefs
    /**
     * When true, mock fixes are dropped; when false they are kept, but the satellite count is
     * forced to 3.
     */
    private val checkFakeGps: Boolean = context.resources.getBoolean(R.bool.checkfakegps)
    /**
     * Period of the GPS timer, and the throttle window for advancing lastCostTime in updateCost.
     */
    private val updateIntervalMs: Int = 1000
    /**
     * Server-time ms of the last cost refresh, read and written only in updateCost.
     */
    private var lastCostTime: Long = ServerTime.now().time
    private val tripSender: TripSender = TripSender(this.context)
    private val calculator: TripCalculator = TripCalculator(this.context)
    /**
     * Cached server time. It is refreshed on trip start and on each fix, and getCurrentTime
     * returns this cache rather than a live clock.
     */
    private var currentDate: Date? = ServerTime.now()
    private var gpsTimer: Timer? = null
    private var gnssCallback: GnssStatusCallback? = null
    /**
     * Created at construction and never set to null, so finishTrip and stopUpdates can cancel it
     * even if startTrip never rescheduled it.
     */
    private var costTimer: Timer? = Timer()
    /**
     * Bound to the main looper, so messages such as warnClientNotExiting are handled on the UI
     * thread by TripHandler.
     */
    private var handler: Handler = TripHandler(this, Looper.getMainLooper())
    private var lastInfo: String? = null
    /**
     * Recomputed only by updateEkipInPlace from the distance to the order point.
     */
    private var ekipInPlace: Boolean = false
    /**
     * Set in onLocationChanged once the car has stayed more than 200 m from the remembered point
     * for over 15 s while waiting before the trip.
     */
    private var standStopped: Boolean = false
    /**
     * Device time of the first fix beyond 200 m from lastGpsPoint; 0 means no such run is in
     * progress.
     */
    private var stillSince: Long = 0
    private var waitMode: Boolean = false
    private var noPayment: Boolean = false
    private var lastGpsPoint: GPSPointRecord? = null
    /**
     * Guards the one-time teardown in stopUpdates; volatile so a write from one thread is visible
     * to callers on another.
     */
    @Volatile
    private var stopped: Boolean = false
    /**
     * Makes updateCost log the full JSON trip result instead of the short COST line; set by
     * finishTrip, cleared by startTrip.
     */
    private var finished: Boolean = false
    private var limitReached: Boolean = false
    /**
     * Set by finishTrip and cleared by startTrip and pauseTrip.
     */
    private var finishing: Boolean = false

    fun isEkipInPlace(): Boolean = ekipInPlace

    fun isStandStopped(): Boolean = standStopped

    fun isWaitMode(): Boolean = waitMode

    fun isLimitReached(): Boolean = limitReached

    /**
     * Zero minimum time and distance deliver every GPS fix. On API 24 and later a GNSS callback
     * runs on the main looper, otherwise the legacy GpsStatus listener is used. A non-null
     * gnssCallback records which one was registered, so stopUpdates removes the matching one. The
     * timer fires at once and then every 1000 ms.
     */
    init {
        setSimulationMode(false)
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            gnssCallback = GnssStatusCallback(this)
            locationManager.registerGnssStatusCallback(gnssCallback!!, Handler(Looper.getMainLooper()))
        } else {
            locationManager.addGpsStatusListener(this)
        }
        setLastCalcTime(getCurrentTime())
        gpsTimer = Timer()
        gpsTimer!!.schedule(GpsTimerTask(this), 0, updateIntervalMs.toLong())
        mapper.registerModule(KotlinModule())
    }

    /**
     * Copies each metered segment of tripMList into a CalcTripMInfo, keeping only the
     * tarificator's idx, and bundles the result with the trip totals under the cached server time.
     */
    private fun buildTripResult(): OnResult {
        val list = ArrayList<CalcTripMInfo>()
        val size = getTrip().tripMList.size
        for (i in 0 until size) {
            val info = getTrip().tripMList.elementAt(i)
            list.add(CalcTripMInfo(
                    info.orderId,
                    info.cost,
                    info.dist,
                    info.distKoef,
                    info.allDist,
                    info.allDistKoef,
                    info.idlePeriodMS,
                    info.timeTrip,
                    info.tarificator
                            .idx,
                    info.startTime,
                    info.endTime,
                    info.freeStand,
                    info.idTariffCond,
                    info.groupcost,
                    info.routenum,
                    info.timemove,
                    info.waitPeriodMS
            ))
        }
        // The grid cost comes from the tariff's gpsTariffGrid applied to the recorded points; with
        // no tariff it stays zero.
        val tariff = getTrip().getTaxometrTariff()
        var summByGpsTariffGrid = BigDecimal.ZERO
        if (tariff != null) {
            summByGpsTariffGrid = GpsTariffCalculator.calcGridCost(tariff.gpsTariffGrid, getTrip().getTripGpsPoints())
        }
        val time = getCurrentTime().time
        return OnResult(time, TripResult(
                getTrip().totalDist,
                getTrip().totalAllDistKoef,
                getTrip().totalTripTime,
                getFreeStandTime(),
                getStandTime(),
                getSum(),
                getTimeMove(),
                list,
                summByGpsTariffGrid,
                getTrip().totalWaitPeriod))
    }

    /**
     * Logs the OnStart event from the last known point, or with a null coordinate before any fix.
     * A missing tariff makes getTariff()!! throw; this and serialization errors are only logged,
     * so starting the trip is not blocked.
     */
    private fun logTripStart() {
        try {
            val coord: GpsCoord? = if (getLastPoint() != null) {
                GpsCoord(getLastPoint()!!.latitude,
                        getLastPoint()!!.longitude,
                        getLastPoint()!!.speed,
                        getLastPoint()!!.gpsTime,
                        getAccuracy(),
                        getSatelliteCount()
                )
            } else {
                null
            }
            val time = getCurrentTime().time
            val tariff = getTariff()!!
            log.debug("TRIPTRIPTRIP " + mapper.writeValueAsString(OnStart(time,
                    coord,
                    tariff,
                    BigDecimal.ZERO,
                    isWaitBeforeTrip())))
        } catch (e: Exception) {
            log.error(e.toString())
        }
    }

    /**
     * Runs only when the session sub-state is 8 and the meter is idle. It asks the calculator to
     * restore saved counters into this meter and logs them. It keeps a restored start time, or
     * uses now if none was saved, resets the last calc time to now, and then goes active.
     */
    fun restoreTrip() {
        val session = context as Session
        if (session.clientState.subState == 8 && getState() === GpsMeter.GpsState.none) {
            log.debug("getTaxometrSum.")
            calculator.restore(this)
            try {
                log.info("LOGPREF_LOADTRIP {}{}", getCurrentTime(), " TimeStart: " + getTimeStart()
                        + ";TimeFinish: " + getTimeFinish()
                        + ";OrderId: " + getOrderId()
                        + ";ActiveTariff: " + getActiveTariff()
                        + ";MoveSum: " + getMoveSum()
                        + ";StandSum: " + getStandSum()
                        + ";AllDistSum: " + getAllDistSum()
                        + ";AllTimeTrip: " + getAllTimeTrip()
                        + ";TimeMove: " + getTimeMove()
                        + ";WaitPeriod: " + getWaitPeriod())
            } catch (ex: Exception) {
                log.error(ex.toString())
            }
            if (getTimeStart() == null) {
                setTimeStart(getCurrentTime())
            }
            setLastCalcTime(getCurrentTime())
            setState(GpsMeter.GpsState.active)
        }
    }

    /**
     * Leaves the counters untouched; a later startTrip sees the pause state and resumes without
     * resetting.
     */
    override fun pauseTrip() {
        finishing = false
        setState(GpsMeter.GpsState.pause)
        try {
            log.debug("TRIPTRIPTRIP " + mapper.writeValueAsString(OnPause(getCurrentTime().time)))
        } catch (ex: JsonProcessingException) {
            log.error(ex.toString())
        }
    }

    /**
     * Posts arg1 2 with the text in obj to the main-thread handler; TripHandler chooses how it is
     * shown.
     */
    fun warnClientNotExiting() {
        val msg = Message()
        msg.arg1 = 2
        msg.obj = "Клиент не выходит, Вы можете снять заказ по вине клиента"
        handler.sendMessage(msg)
    }

    fun markActivity() {
        lastActivityTime = System.currentTimeMillis()
    }

    /**
     * Fills the cache on first use only. Later calls return the same instant until
     * updateCurrentDate runs.
     */
    override fun getCurrentTime(): Date {
        if (currentDate == null) {
            updateCurrentDate()
        }
        return currentDate!!
    }

    fun markFixTime() {
        lastFixTime = System.currentTimeMillis()
    }

    override fun getTariff(): TaxometrTariff? = super.getTariff()

    fun setLastInfo(value: String?) {
        lastInfo = value
    }

    /**
     * The trip counts as complete while the session sub-state is 9.
     */
    override fun isCompleteState(): Boolean {
        return (context as Session).clientState.subState == 9
    }

    /**
     * The flag, calculator and time resets above the active check run on every call, even when the
     * trip is already active and the method returns early. From none, the full reset runs under
     * the start lock. From pause, only OnResume is logged, so the counters carry over. Both paths
     * then go active, refresh the trip and reschedule the cost timer.
     */
    override fun startTrip(dateStart: Date) {
        finished = false
        updateCurrentDate()
        setLastCalcTime(getCurrentTime())
        calculator.reset()
        noPayment = false
        finishing = false
        if (getState() === GpsMeter.GpsState.active) {
            return
        }
        if (getState() === GpsMeter.GpsState.none) {
            // noPayment was cleared just above, so the wait starts with false here.
            synchronized(getStartLock()) {
                (context as Session).startTaxometerWait(noPayment)
                setLastTickTime(0)
                resetState(isTaxiMode())
                if (isWaitBeforeTrip()) {
                    setWaitStartTime(getCurrentTime())
                } else {
                    setWaitStartTime(null)
                }
                // Logged before the point list is cleared, so OnStart can still carry the last
                // known coordinate.
                logTripStart()
                getTrip().getTripGpsPoints().pointList.clear()
                updateTotals()
                setStandEndTime(0)
                setFreeStandEndTime(0)
                setStandTime(0)
                setWaitTime(0)
                setMoveStartTime(0)
                setStandStartTime(0)
                setOrderId(-1)
                setPauseTime(0)
                setTimeStart(dateStart)
                setDistance(0.0)
                setDistanceKoef(0.0)
                resetCounters()
                getTrip().resetTrip()
                // Both values come from the tariff, which must already be set; a null tariff
                // throws inside the lock.
                setMinSpeed(getActiveTariff().minSpeed.toDouble())
                setNotCalcWithoutGps(getTariff()!!.notCalcWithOutGps)
            }
        }
        if (getState() === GpsMeter.GpsState.pause) {
            try {
                log.debug("TRIPTRIPTRIP " + mapper.writeValueAsString(OnResume(getCurrentTime().time)))
            } catch (ex: JsonProcessingException) {
                log.error(ex.toString())
            }
        }
        setState(GpsMeter.GpsState.active)
        updateTrip()
        // A negative gpsCount disables the cost timer. Otherwise the first run comes after
        // gpsCount seconds and repeats every 36,000,000 ms (10 h); for example, gpsCount 5 gives a
        // first run at 5000 ms. A cancelled java.util.Timer cannot be rescheduled, so a new one
        // replaces it.
        if (prefs.gpsCount >= 0) {
            costTimer?.cancel()
            costTimer = Timer()
            costTimer!!.schedule(CostTimerTask(this), (prefs.gpsCount * 1000).toLong(), 36000000)
        }
        getSession().tracker.trackTaxometerStarted()
        // -1 is the order id the reset above assigns, so a start without an order is also tracked
        // as a free start.
        if (getOrderId() == -1) {
            getSession().tracker.trackTaxometerFreeStarted()
        }
    }

    /**
     * After more than 5000 ms without markActivity, IdleRestartTask runs on a new thread. The
     * activity mark is then refreshed, so the next restart needs another 5 s of silence.
     */
    override fun restartGpsIfIdle() {
        if (getIdleMillis() > 5000) {
            Thread(IdleRestartTask(this)).start()
            markActivity()
        }
    }

    /**
     * Any failure, including a null added point, is ignored, so logging cannot break sending.
     */
    override fun sendGpsPoint() {
        super.sendGpsPoint()
        try {
            val time = getCurrentTime().time
            val point = getAddedPoint()!!
            log.debug("TRIPTRIPTRIP " + mapper.writeValueAsString(OnAddGpsPoint(time, point)))
        } catch (e: Exception) {
        }
    }

    /**
     * Sends only when the interval is non-zero, has elapsed and a point is pending. For example,
     * with interval 10000 and 12000 ms since the last send, the point goes out. The finally block
     * clears the point and marks the time even if the send throws, so a failed point is not
     * retried.
     */
    override fun sendPendingGps() {
        try {
            // gpsSendIntervalMs is compared against milliseconds since the last mark, and 0 disables
            // sending.
            if (getElapsedSinceFix() > prefs.gpsSendIntervalMs && prefs.gpsSendIntervalMs != 0 && getPendingPoint() != null) {
                try {
                    (context as Session).sendGpsPoint(getPendingPoint()!!)
                } finally {
                    setPendingPoint(null)
                    markFixTime()
                }
            }
        } catch (e: Exception) {
            log.warn("GPSMeter error in send GPS {}", e.toString())
        }
    }

    fun setStandStopped(value: Boolean) {
        standStopped = value
    }

    fun setWaitMode(value: Boolean) {
        waitMode = value
    }

    fun setFinishing(value: Boolean) {
        finishing = value
    }

    override fun updateCurrentDate() {
        currentDate = ServerTime.now()
    }

    fun setLimitReached(value: Boolean) {
        limitReached = value
    }

    fun setNoPayment(value: Boolean) {
        noPayment = value
    }

    /**
     * Location updates are removed on every call. The GPS status listener and the timers are
     * released only on the first, guarded by the volatile flag.
     */
    fun stopUpdates() {
        locationManager.removeUpdates(this)
        if (!stopped) {
            stopped = true
            if (gnssCallback != null) {
                locationManager.unregisterGnssStatusCallback(gnssCallback!!)
            } else {
                locationManager.removeGpsStatusListener(this)
            }
            if (gpsTimer != null) {
                gpsTimer!!.cancel()
            }
            gpsTimer = null
            costTimer?.cancel()
        }
    }

    /**
     * A limit of 0 always counts as in place. Otherwise the car must be off-trip and within the
     * limit in metres; && binds before ||. For example, limit 300 and distance 250 gives true.
     */
    fun updateEkipInPlace() {
        ekipInPlace = prefs.limDistEnableTax == 0 || !isOnTrip() && getDistToOrder() <= prefs.limDistEnableTax
    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}
    override fun onProviderEnabled(provider: String) {}
    override fun onProviderDisabled(provider: String) {}
    /**
     * API 18 and later flag each mock fix; older devices only expose the global allow-mock
     * setting, where any value other than "0" counts as mock.
     */
    override fun onLocationChanged(location: Location) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (location.isFromMockProvider) {
                if (checkFakeGps) {
                    return
                }
                setSatelliteCount(3)
            }
        } else {
            val checkMockLocation = Settings.Secure.getString(context.contentResolver,
                    Settings.Secure.ALLOW_MOCK_LOCATION)
            if (checkMockLocation != "0") {
                if (checkFakeGps) {
                    return
                }
                setSatelliteCount(3)
            }
        }
        // The whole update runs under the trip's lock, so it does not interleave with other code
        // that holds that lock on the same trip data.
        synchronized(getTrip().getLock()) {
            updateCurrentDate()
            val serverTime = getCurrentTime()
            try {
                log.debug("TRIPTRIPTRIP " + mapper.writeValueAsString(OnGpsCoord(getCurrentTime().time,
                        GpsCoord(location.latitude,
                                location.longitude,
                                location.speed,
                                location.time,
                                location.accuracy,
                                getSatelliteCount()
                        )
                )))
            } catch (e: Exception) {
                log.error(e.toString())
            }
            // Accuracy is truncated to whole metres, and the point is stamped with the server time
            // as well as the fix time.
            addLocation(location.speed,
                    location.latitude,
                    location.longitude,
                    location.time,
                    location.accuracy.toInt(),
                    serverTime.time)
            // addLocation is expected to have set a last point date; if it is still null, !!
            // throws inside the lock.
            val lastPointDate = getLastPointDate()!!
            processLocation(lastPointDate.time,
                    location.time,
                    location.latitude,
                    location.longitude,
                    getStandDist())
            // Only fixes passing isPositionValid become the pending point for sendPendingGps and
            // drive the theme update.
            if (isPositionValid()) {
                setPendingPoint(getLastPoint())
                prefs.updateThemeByLocation(getLastPoint())
                // Runs while waiting before the trip outside waitMode. The first valid point is
                // remembered. A fix beyond 0.2 km starts stillSince once, and a fix back within
                // resets it. For example, leaving at time 100000 and a last point at 116000 gives
                // a delta of 16000 > 15000, which sets standStopped.
                if (isWaitBeforeTrip() && !waitMode) {
                    if (lastGpsPoint == null) {
                        lastGpsPoint = getPendingPoint()
                    } else {
                        val timeoutMs = 15000L
                        // more than 200 m away from the remembered point
                        if (GpsMeter.distanceKm(lastGpsPoint!!.latitude, lastGpsPoint!!.longitude,
                                        location.latitude, location.longitude) > 0.2) {
                            if (stillSince == 0L) {
                                stillSince = location.time
                            }
                        } else {
                            stillSince = 0
                        }
                        if (stillSince != 0L) {
                            val delta = getLastPointDate()!!.time - stillSince
                            if (delta > timeoutMs) {
                                standStopped = true
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs a tariff and a finish time. getTimeFinish()!! throws before finishTrip has set it, and
     * that error is only logged. The order id is stored as last completed only after TripSender
     * accepts the trip.
     */
    fun sendTripInfoToServer() {
        try {
            val tariff: TaxometrTariff? = getTrip().getTaxometrTariff()
            if (tariff == null) {
                logWarning("sendTripInfoToServer: tariff is null")
                return
            }
            val tripInfo: TripInfo = buildTripInfo(tariff, getTimeStart(),
                    getTimeFinish()!!, prefs.getTripUuid())
            tripSender.addTrip(tripInfo)
            prefs.setLastCompletedOrder(tripInfo.orderId)
        } catch (e: java.lang.Exception) {
            log.error(e.toString())
        }
    }

    fun getContext(): Context = context

    /**
     * Distance in metres, or 0 while on a trip or when the order point is at 0,0.
     */
    fun getDistToOrder(): Double {
        val orderRecord: OrderRecord = getSession().clientState.orderRecord
        var res = 0.0
        if (!isOnTrip() && orderRecord.latitude != 0.0 && orderRecord.longitude != 0.0) {
            res = 1000.0 * GpsMeter.distanceKm(getLatitude(), getLongitude(), orderRecord.latitude,
                    orderRecord.longitude)
        }
        log.debug(" gertDistToOrder: res=$res, prefs.getLimDistEnableTax()=${prefs.limDistEnableTax}, time=${getWaitTimeLeft()}, isEkipInPlace=$ekipInPlace")
        return res
    }

    fun getLastInfo(): String? = lastInfo

    fun getLastGpsPoint(): GPSPointRecord? = lastGpsPoint

    fun getPrefs(): TaxiSettings = prefs

    fun getIdleMillis(): Long = System.currentTimeMillis() - lastActivityTime

    fun getElapsedSinceFix(): Long = System.currentTimeMillis() - lastFixTime

    fun getSession(): Session {
        return context as Session
    }

    /**
     * Free waiting ends at finishOrderTime plus waiting minutes; for example, waiting 5 adds
     * 300000 ms. The value turns negative once that moment has passed.
     */
    fun getWaitTimeLeft(): Time {
        val res = Time(0)
        val orderRecord: OrderRecord = getSession().clientState.orderRecord
        res.time = orderRecord.finishOrderTime.time + orderRecord.waiting * 60000 - ServerTime.now().time
        return res
    }

    fun getTripSender(): TripSender {
        return tripSender
    }

    /**
     * The base setter runs first; a null tariff then throws at settings!!, and that is swallowed,
     * so only the log event is skipped.
     */
    override fun setTariff(settings: TaxometrTariff?) {
        super.setTariff(settings)
        try {
            val time = getCurrentTime().time
            log.debug("TRIPTRIPTRIP " + mapper.writeValueAsString(OnSetTariff(time,
                    settings!!
            )))
        } catch (e: Exception) {
        }
    }

    /**
     * lastCostTime advances when more than 1000 ms have passed or a new point was added.
     */
    override fun updateCost(isNewPointAdded: Boolean) {
        if (getCurrentTime().time - lastCostTime > updateIntervalMs || isNewPointAdded) {
            lastCostTime = getCurrentTime().time
        }
        try {
            if (finished) {
                val result = buildTripResult()
                log.debug("TRIPTRIPTRIP " + mapper.writeValueAsString(result))
            } else {
                log.debug(getCurrentTime().time.toString() + "  COST ;" + getTrip().totalDist + ";" + getTrip().totalAllDistKoef + ";"
                        + getTrip().totalTripTime + ";" + getTrip().totalTripTime + ";" + getFreeStandTime() + ";" + getStandTime() +
                        ";" + getSum()
                        + ";" + getTimeMove() + ";" + getTrip().totalWaitPeriod)
            }
        } catch (e: Exception) {
            log.error(e.toString())
        }
    }

    fun setLastGpsPoint(value: GPSPointRecord?) {
        lastGpsPoint = value
    }

    /**
     * Clears the wait-before-trip detection state along with the base counters, so a new trip
     * starts without a remembered point.
     */
    override fun resetState(isTaxi: Boolean) {
        super.resetState(isTaxi)
        standStopped = false
        waitMode = false
        stillSince = 0
        lastGpsPoint = null
    }

    override fun logInfo(text: String) {
        log.debug("INFO $text")
    }

    /**
     * If the car is on a trip and nearly stationary (speed < 0.1), the open stand period is closed
     * at the total trip time. It also counts as free stand when the stand distance stays under the
     * limit and the period is under maxFreeStandTime seconds, converted to ms. Stand time then
     * grows by however much the stand period grew. finished is set before updateCost(true), so the
     * full result is logged.
     */
    override fun finishTrip(dateFinish: Date) {
        calculator.reset()
        finishing = true
        if (isOnTrip() && getSpeed() < 0.1f) {
            setMoveStartTime(0)
            setStandStartTime(0)
            setStandEndTime(getAllTimeTrip())
            val oldStandPeriod = getStandPeriod()
            if (getStandDist() < getMaxStandDist() && getStandPeriod() < getActiveTariff().maxFreeStandTime * 1000) {
                setFreeStandEndTime(getAllTimeTrip())
            }
            setStandTime(getStandTime() + (getStandPeriod() - oldStandPeriod))
        }
        updateTotals()
        setTimeFinish(dateFinish)
        getTrip().setTripEndTime(dateFinish)
        setState(GpsMeter.GpsState.none)
        try {
            log.debug("TRIPTRIPTRIP " + mapper.writeValueAsString(OnFinish(getCurrentTime().time)))
        } catch (ex: JsonProcessingException) {
            log.error(ex.toString())
        }
        finished = true
        updateCost(true)
        (context as Session).markTaxiStop()
        sendTripInfoToServer()
        costTimer!!.cancel()
        getSession().tracker.trackTaxometerFinish(getTrip().calcCost(true).toDouble())
    }

    /**
     * Trip info is suppressed while the meter is idle.
     */
    override fun logTripInfo(text: String) {
        if (getState() === GpsMeter.GpsState.none) {
            return
        }
        log.debug("INFO $text")
    }

    /**
     * Only checks the idle state; per-point work happens in the base class and onLocationChanged.
     */
    override fun onGpsPoint(speed: Float, lat: Double, lon: Double, time: Long, acc: Int) {
        if (getState() === GpsMeter.GpsState.none) {
            return
        }
    }

    /**
     * Valid means accuracy of at most 50 and at least 3 satellites; for example, 40 and 3 passes.
     * Accepted mock fixes are forced to 3 satellites, so they pass the count check.
     */
    override fun isPositionValid(): Boolean {
        try {
            return getAccuracy() <= 50 && getSatelliteCount() >= 3
        } catch (e: Exception) {
            log.debug("IsPositionValid: ", e)
        }
        return false
    }

    override fun logWarning(message: String) {
        log.warn(message)
    }

    override fun onWaitModeChanged(waitBeforeTrip: Boolean) {
        val change = OnWaitModeChange(getCurrentTime().time, waitBeforeTrip)
        try {
            log.debug("TRIPTRIPTRIP " + mapper.writeValueAsString(change))
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Proportional discount is the order percent of the sum, rounded HALF_UP to the tariff's
     * baseRound; when both kinds are set, the smaller one wins. The remainder is rounded HALF_UP to
     * a multiple of baseRound. Example: sum 250, 10 %, base 10 gives discount 25, rounded to 30,
     * and remainder 220. A discount above the sum yields zero.
     */
    override fun applyDiscount(sum: BigDecimal): BigDecimal {
        // Both discount kinds are read from the current order record; a zero amount means that
        // kind is not set.
        var cost = sum
        val orderRecord = getSession().clientState.orderRecord
        val hasAbsoluteDiscount: Boolean = orderRecord.maxcredit.compareTo(BigDecimal.ZERO) != 0
        val hasProportionalDiscount = orderRecord.maxcredit_percent.compareTo(BigDecimal.ZERO) != 0

        // Without a tariff the rounding base is 1, which rounds to whole units.
        var roundBase = BigDecimal.ONE
        if (getTrip().getTaxometrTariff() != null) {
            roundBase = getTrip().getTaxometrTariff()!!.baseRound
        }
        // Apply the discounts set on the order
        if (hasAbsoluteDiscount || hasProportionalDiscount) {
            var discountBottom: BigDecimal
            if (hasProportionalDiscount) {
                // The result is roundBase times round(cost × percent ÷ (100 × roundBase)), so it
                // lands on a multiple of the base. Example: 250, 10 % and base 10 give round(2.5)
                // = 3, so 30. If an absolute cap of 20 is also set, min picks 20 and the remainder
                // is 230.
                discountBottom = roundBase.multiply(cost.multiply(orderRecord.maxcredit_percent).divide(HUNDRED.multiply(roundBase), 0, RoundingMode.HALF_UP))
                if (hasAbsoluteDiscount) {
                    discountBottom = discountBottom.min(orderRecord.maxcredit)
                }
            } else {
                discountBottom = orderRecord.maxcredit
            }
            // Subtract the discount if the cost is not below it
            if (cost.compareTo(discountBottom) >= 0) {
                val remainder = cost.subtract(discountBottom)
                cost = roundBase.multiply(remainder.divide(roundBase, 0, RoundingMode.HALF_UP))
            } else {
                cost = BigDecimal.ZERO
            }
        }
        return cost
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap; the positive button is wired to
     * CancelClickListener and the negative one to TariffClickListener.
     */
    fun createWaitDialog(activity: Activity): AlertDialog {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage("Бесплатное время ожидания вышло. Перейти в таксометр для запуска в режиме платного ожидания?")
                .setCancelable(false)
                .setPositiveButton("Отмена", CancelClickListener(this))
                .setNegativeButton("Перейти", TariffClickListener(this))

        return builder.create()
    }

    /**
     * The same field as setLastGpsPoint, which the wait-before-trip distance check uses as its
     * anchor.
     */
    override fun rememberGpsPoint(gpsPoint: GPSPointRecord?) {
        lastGpsPoint = gpsPoint
    }

    override fun onCostUpdate() {}

    override fun onStateUpdate() {}

    /**
     * Satellite status counts only satellites used in the fix, and a null status yields 0.
     * updateGpsState runs after every event type.
     */
    override fun onGpsStatusChanged(eventType: Int) {
        when (eventType) {
            GpsStatus.GPS_EVENT_STARTED -> log.debug("Started GPS")
            GpsStatus.GPS_EVENT_STOPPED -> log.debug("Sopped GPS")
            GpsStatus.GPS_EVENT_FIRST_FIX -> log.debug("FirstFix GPS")
            GpsStatus.GPS_EVENT_SATELLITE_STATUS -> {
                @SuppressLint("MissingPermission") val status: GpsStatus? = locationManager.getGpsStatus(null)
                var usedCount = 0
                status?.satellites?.forEach { satellite: GpsSatellite ->
                    if (satellite.usedInFix()) {
                        usedCount += 1
                    }
                }
                setSatelliteCount(usedCount)
            }
        }
        updateGpsState()
    }

    companion object {
        /**
         * Divisor for the percent discount in applyDiscount.
         */
        private val HUNDRED: BigDecimal = BigDecimal(100)
    }
}
