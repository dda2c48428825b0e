/*
 * Turns GPS fixes and a periodic clock into taximeter counters and a fare. addLocation stores each
 * fix and first charges the elapsed time to the previous motion state. processLocation adds the
 * distance from the previous valid fix. updateTotals splits elapsed time into moving, standing,
 * free standing, waiting and pause, sends the current route segment's deltas to TripCalculator and
 * takes the cost back. Counters change only under trip.getLock(), and segmentStart keeps the
 * totals() snapshot at the start of the current segment, so per-segment values are differences
 * from it. getCounters and setCounters copy the trip out and rebuild it.
 */
package app.gps.meter

import java.math.BigDecimal
import java.util.Date
import java.util.Vector

import org.slf4j.LoggerFactory

import rhen.taxiandroid.protocol.GPSPointRecord
import rhen.taxiandroid.protocol.Tarificator
import rhen.taxiandroid.protocol.TripGpsPoint
import rhen.taxiandroid.protocol.TripInfo
import rhen.taxiandroid.protocol.TripMInfo
import rhen.taxiandroid.protocol.tariff.TaxometrTariff

/**
 * Taximeter base: state none -> active <-> pause -> none, distance and times from GPS fixes, the fare by
 * [TripCalculator]. Times are ms of running time (pauses excluded), distances km.
 */
abstract class GpsMeter {
    enum class GpsState { none, active, pause }

    enum class GpsSignal { GoodSignal, BadSignal }

    /** The running meter's counters, saved and restored across app restarts by system.TripCalculator. */
    data class Counters(val state: GpsState, val timeStart: Date?, val timeFinish: Date?, val orderId: Int, val tripId: Int,
                        val routeNum: Int, val waitBeforeTrip: Boolean, val tariff: TaxometrTariff?, val tripMList: List<TripMInfo>,
                        val track: List<TripGpsPoint>, val lastPoint: GPSPointRecord?, val distance: Double, val distanceKoef: Double,
                        val allDistSum: Double, val allDistKoef: Double, val moveSum: Double, val standSum: Double,
                        val allTimeTrip: Long, val timeMove: Long, val standTime: Long, val freeStandTime: Long,
                        val waitTime: Long, val pauseTime: Long)

    private val log = LoggerFactory.getLogger(GpsMeter::class.java)
    /**
     * The object from trip.getLock() is what every counter update in this class synchronizes on.
     */
    private val trip: TripCalculator = TripCalculator(this)
    private val startLock = Any()
    private var state = GpsState.none
    /**
     * Stays BadSignal until updateGpsState sees a fresh, valid fix.
     */
    private var signal = GpsSignal.BadSignal
    /**
     * Remains -1 until updateTrip copies tripId into it or setOrderId or setCounters sets it.
     */
    private var orderId = -1
    private var tripId = -1
    private var routeNum = 0
    private var taxiMode = false
    private var waitBeforeTrip = false
    private var tarificatorChanged = false
    private var simulationMode = false
    private var notCalcWithoutGps = false
    private var minSpeed = 0.0
    private var satelliteCount = 0
    private var accuracy = 0f
    private var speed = 0f
    private var latitude = 0.0
    private var longitude = 0.0
    /**
     * Set from every fix, valid or not; lastPoint and prevPoint get only valid fixes, and
     * processLocation measures the leg prevPoint -> lastPoint.
     */
    private var currentPoint: GPSPointRecord? = null
    private var lastPoint: GPSPointRecord? = null
    private var prevPoint: GPSPointRecord? = null
    /**
     * Filled only by setCounters from the saved lastPoint; distance counting does not use it.
     */
    private var lastPointSaved: GPSPointRecord? = null
    /**
     * The fix last appended to the track; setState compares it by identity so the same fix is not
     * appended twice when the trip ends.
     */
    private var addedPoint: GPSPointRecord? = null
    private var pendingPoint: GPSPointRecord? = null
    private var lastPointDate: Date? = null
    private var timeStart: Date? = null
    private var timeFinish: Date? = null
    private var waitStartTime: Date? = null
    /**
     * Null until the first updateTotals; each call charges the time from this mark to now.
     */
    private var lastCalcTime: Date? = null
    /**
     * Wall-clock ms of the last fix, checked against SIGNAL_TIMEOUT_MS.
     */
    private var lastTickTime = 0L
    /**
     * Highest fix time seen; in simulation mode it replaces the clock.
     */
    private var fixClock = 0L
    private var distance = 0.0
    private var distanceKoef = 0.0
    private var allDistSum = 0.0
    private var allDistKoef = 0.0
    private var moveSum = 0.0
    private var standSum = 0.0
    /**
     * Distance covered while standing; once it reaches MAX_STAND_DIST the stand earns no more free
     * time.
     */
    private var standDist = 0.0
    private var allTimeTrip = 0L
    private var timeMove = 0L
    private var standTime = 0L
    private var freeStandTime = 0L
    private var waitTime = 0L
    /**
     * Waiting time beyond the tariff's free waiting, i.e. the paid part.
     */
    private var waitPeriod = 0L
    private var pauseTime = 0L
    private var moveStartTime = 0L
    /**
     * Stand and move marks are on the allTimeTrip scale (ms of running time), not wall-clock
     * times.
     */
    private var standStartTime = 0L
    private var standEndTime = 0L
    private var freeStandEndTime = 0L
    private var standOpen = false
    private var sum: BigDecimal = BigDecimal.ZERO
    /**
     * Nine values in totals() order, taken when the current segment began.
     */
    private var segmentStart = DoubleArray(9)

    abstract fun getCurrentTime(): Date
    abstract fun updateCurrentDate()
    abstract fun startTrip(dateStart: Date = getCurrentTime())
    abstract fun pauseTrip()
    abstract fun finishTrip(dateFinish: Date = getCurrentTime())
    abstract fun applyDiscount(sum: BigDecimal): BigDecimal
    abstract fun isCompleteState(): Boolean
    abstract fun isPositionValid(): Boolean
    abstract fun logInfo(text: String)
    abstract fun logTripInfo(text: String)
    abstract fun logWarning(message: String)
    abstract fun onCostUpdate()
    abstract fun onStateUpdate()
    abstract fun onGpsPoint(speed: Float, lat: Double, lon: Double, time: Long, acc: Int)
    abstract fun onWaitModeChanged(waitBeforeTrip: Boolean)
    abstract fun rememberGpsPoint(gpsPoint: GPSPointRecord?)
    abstract fun restartGpsIfIdle()
    abstract fun sendPendingGps()
    abstract fun updateCost(isNewPointAdded: Boolean)

    open fun getTariff(): TaxometrTariff? = trip.getTaxometrTariff()

    /**
     * A null tariff is still applied to trip but leaves notCalcWithoutGps as it was.
     */
    open fun setTariff(settings: TaxometrTariff?) {
        synchronized(trip.getLock()) {
            trip.applyTariff(settings)
            if (settings != null) {
                notCalcWithoutGps = settings.notCalcWithOutGps
            }
        }
    }

    /** Clears the counters of a finished trip; the meter runs for an order when [isTaxi]. */
    open fun resetState(isTaxi: Boolean) {
        // The counters are zeroed and the segment list and track emptied; state, orderId, tripId
        // and routeNum keep their values.
        synchronized(trip.getLock()) {
            taxiMode = isTaxi
            tarificatorChanged = false
            timeStart = null
            timeFinish = null
            addedPoint = null
            resetCounters()
            trip.clearTripMList()
            trip.getTripGpsPoints().pointList.clear()
        }
    }

    /** Adds the last valid fix to the trip's track (the zone-to-zone legs). */
    open fun sendGpsPoint() {
        // No valid fix yet means nothing is appended. Each caller in this class holds trip's lock.
        val p = lastPoint ?: return
        addedPoint = p
        trip.getTripGpsPoints().pointList.add(TripGpsPoint(p.latitude, p.longitude, p.deviceTime))
    }

    fun getTrip(): TripCalculator = trip

    fun getStartLock(): Any = startLock

    fun getState(): GpsState = state

    fun setState(value: GpsState) {
        synchronized(trip.getLock()) {
            // Only the transition into none from a running state closes the trip: it appends the
            // final fix if missing, ends waiting, takes the final cost and resets the route
            // counter.
            if (value == GpsState.none && state != GpsState.none) {
                if (lastPoint !== addedPoint) {
                    sendGpsPoint()
                }
                waitBeforeTrip = false
                // Passes true, the same flag updateTotals passes once state is none.
                sum = trip.calcCost(true)
                routeNum = 0
            }
            state = value
        }
        // Listeners are told after the lock is released.
        onStateUpdate()
    }

    fun isOnTrip(): Boolean = state != GpsState.none

    fun getGpsSignal(): GpsSignal = signal

    fun updateGpsState() {
        // The signal counts as fresh when a fix arrived less than 10 s ago by wall clock, e.g. a
        // fix at 11 000 ms ago gives BadSignal; in simulation mode age is ignored.
        val fresh = simulationMode || System.currentTimeMillis() - lastTickTime < SIGNAL_TIMEOUT_MS
        val value = if (fresh && isPositionValid()) GpsSignal.GoodSignal else GpsSignal.BadSignal
        // onStateUpdate fires only on a change of signal.
        if (value != signal) {
            signal = value
            onStateUpdate()
        }
    }

    /** Takes a fix: the time since the last calculation goes to the previous motion state first. */
    fun addLocation(speed: Float, lat: Double, lon: Double, time: Long, acc: Int, serverTime: Long) {
        synchronized(trip.getLock()) {
            // fixClock never moves back, so an out-of-order fix cannot rewind the simulated clock.
            if (time > fixClock) {
                fixClock = time
            }
            // It must run before speed is replaced; after it, the interval would be charged by the
            // new fix's speed.
            updateTotals()
            this.speed = speed
            latitude = lat
            longitude = lon
            accuracy = acc.toFloat()
            lastTickTime = System.currentTimeMillis()
            val point = GPSPointRecord(serverTime, lon, lat, speed, time)
            currentPoint = point
            lastPointDate = Date(serverTime)
            // Invalid fixes still update speed and currentPoint but are kept out of the
            // lastPoint/prevPoint pair, so they add no distance.
            if (isPositionValid()) {
                prevPoint = lastPoint
                lastPoint = point
            }
            updateGpsState()
        }
        onGpsPoint(speed, lat, lon, time, acc)
    }

    /** Counts the distance from the previous valid fix to the one just added, if it was valid. */
    fun processLocation(pointTime: Long, fixTime: Long, lat: Double, lon: Double, standDist: Double) {
        synchronized(trip.getLock()) {
            val last = lastPoint
            // Counts only while active, and only the fix addLocation just stored as lastPoint,
            // matched by its gpsTime.
            if (state != GpsState.active || !isPositionValid() || last == null || last.gpsTime != fixTime) {
                return
            }
            // The first counted fix of a trip opens its track.
            if (trip.getTripGpsPoints().pointList.isEmpty()) {
                sendGpsPoint()
            }
            val prev = prevPoint
            // Without an older valid fix there is no leg: the first valid fix and a repeated
            // timestamp add nothing.
            if (prev == null || fixTime <= prev.gpsTime) {
                return
            }
            val d = distanceKm(prev.latitude, prev.longitude, lat, lon)
            // Distance weighted by the active tarificator's ratio, e.g. a 0.5 km leg at ratio 1.2
            // adds 0.6 to allDistKoef.
            val koef = getActiveTariff().ratio.toDouble()
            allDistSum += d
            allDistKoef += d * koef
            // While waiting or below minSpeed the leg goes to the stand distance; the stand
            // distance becomes the caller's value plus this leg.
            if (!waitBeforeTrip && isMoving()) {
                distance += d
                distanceKoef += d * koef
                moveSum += d
            } else {
                this.standDist = standDist + d
                standSum += d
            }
            logTripInfo("point $pointTime dist=$d all=$allDistSum")
        }
        // Totals and cost are refreshed after the lock is released, and updateCost is told a new
        // point arrived.
        updateTotals()
        updateCost(true)
    }

    /** Advances times by the clock (fix time in simulation mode), then the segment and the fare. */
    fun updateTotals() {
        synchronized(trip.getLock()) {
            val now = if (simulationMode) fixClock else getCurrentTime().time
            val last = lastCalcTime?.time ?: now
            // dt is 0 on the first call and whenever the clock went back, so no time is ever
            // subtracted.
            val dt = if (now > last) now - last else 0L
            // The mark only moves forward; in simulation mode before any fix (fixClock 0) it stays
            // null.
            if (now > last || (lastCalcTime == null && now > 0)) {
                lastCalcTime = Date(now)
            }
            val tarificator = getActiveTariff()
            if (state == GpsState.active) {
                // Running time grows even with a bad signal; the split below does not.
                allTimeTrip += dt
                // With notCalcWithoutGps set and a bad signal, the interval is counted in
                // allTimeTrip only.
                if (dt > 0 && !(notCalcWithoutGps && signal == GpsSignal.BadSignal)) {
                    // Paid waiting takes precedence over motion: speed is not looked at while
                    // waiting.
                    if (waitBeforeTrip) {
                        waitTime += dt
                    } else if (isMoving()) {
                        timeMove += dt
                        if (moveStartTime == 0L) {
                            moveStartTime = allTimeTrip
                        }
                        standOpen = false
                        standDist = 0.0
                    } else {
                        // A new stand starts at the beginning of this interval, with its distance
                        // reset.
                        if (!standOpen) {
                            standOpen = true
                            standStartTime = allTimeTrip - dt
                            standDist = 0.0
                        }
                        moveStartTime = 0
                        standEndTime = allTimeTrip
                        standTime += dt
                        // before is the stand's length before this interval, since standEndTime
                        // already includes dt.
                        val before = getStandPeriod() - dt
                        // Free time is what is left of maxFreeStandTime (seconds), capped by dt.
                        // Example: limit 60 s, 55 000 ms stood before, dt 10 000 gives min(10 000,
                        // 5 000) = 5 000 ms free, and freeStandEndTime = standStartTime + 60 000.
                        val free = if (standDist < MAX_STAND_DIST) Math.min(dt, Math.max(0L, tarificator.maxFreeStandTime * 1000L - before)) else 0L
                        if (free > 0) {
                            freeStandTime += free
                            freeStandEndTime = standStartTime + before + free
                        }
                    }
                }
            } else if (state == GpsState.pause) {
                pauseTime += dt
            }
            // Example: timeFreeWaiting 5 min and waitTime 420 000 ms give waitPeriod 120 000 ms;
            // under the free limit it is 0.
            waitPeriod = Math.max(0L, waitTime - tarificator.timeFreeWaiting * 60000L)
            // Segment deltas go out only while a trip runs, a segment exists and a tariff is set;
            // routeNum sits between the seventh and eighth delta in the argument order.
            if (state != GpsState.none && trip.tripMList.size > 0 && trip.getTaxometrTariff() != null) {
                val t = totals()
                trip.updateTripMInfo(t[0] - segmentStart[0], t[1] - segmentStart[1], t[2] - segmentStart[2], t[3] - segmentStart[3],
                        (t[4] - segmentStart[4]).toLong(), (t[5] - segmentStart[5]).toLong(), (t[6] - segmentStart[6]).toLong(),
                        routeNum, (t[7] - segmentStart[7]).toLong(), (t[8] - segmentStart[8]).toLong())
            }
            // The cost is recalculated on every call, final only once state is none.
            sum = trip.calcCost(state == GpsState.none)
        }
        onCostUpdate()
    }

    /** Binds the running trip to the order it was started for, opens its track and recalculates. */
    fun updateTrip() {
        synchronized(trip.getLock()) {
            // The trip is now billed under the id it was started with.
            orderId = tripId
            if (state == GpsState.active && trip.getTripGpsPoints().pointList.isEmpty()) {
                sendGpsPoint()
            }
            if (trip.getTaxometrTariff() != null) {
                trip.calculateActiveTarificator(false)
            }
        }
        updateTotals()
    }

    /**
     * Zeroes every counter and sets segmentStart to the zero totals; lastCalcTime and the time
     * marks outside these fields are kept.
     */
    fun resetCounters() {
        synchronized(trip.getLock()) {
            distance = 0.0
            distanceKoef = 0.0
            allDistSum = 0.0
            allDistKoef = 0.0
            moveSum = 0.0
            standSum = 0.0
            standDist = 0.0
            allTimeTrip = 0
            timeMove = 0
            standTime = 0
            freeStandTime = 0
            waitTime = 0
            waitPeriod = 0
            pauseTime = 0
            moveStartTime = 0
            standStartTime = 0
            standEndTime = 0
            freeStandEndTime = 0
            standOpen = false
            sum = BigDecimal.ZERO
            segmentStart = totals()
        }
    }

    /** Next route point: the current fix joins the track and a new tarificator segment starts. */
    fun addRoutePoint() {
        synchronized(trip.getLock()) {
            // Without a running trip a route point is ignored and routeNum is unchanged.
            if (state == GpsState.none) {
                return
            }
            routeNum++
            sendGpsPoint()
            if (trip.getTaxometrTariff() != null) {
                trip.calculateActiveTarificator(true)
            }
        }
        updateTotals()
    }

    fun buildTripInfo(tariff: TaxometrTariff, timeStart: Date?, timeFinish: Date, uuid: String): TripInfo {
        synchronized(trip.getLock()) {
            // The discount is applied to the first fare argument only; the zone fare is summed
            // from the same track's legs, and a missing start time falls back to the finish time.
            val full = trip.calcCost(true)
            val parts = GpsTariffCalculator.calcRouteParts(tariff.gpsTariffGrid, trip.getTripGpsPoints())
            var grid = BigDecimal.ZERO
            for (part in parts) {
                grid = grid.add(part.cost)
            }
            return TripInfo(applyDiscount(full), distance, allDistSum, trip.totalIdlePeriod, allTimeTrip, timeStart ?: timeFinish,
                    timeFinish, orderId, freeStandTime, Vector(trip.tripMList), BigDecimal.ZERO, full, tariff.name, tariff.idx,
                    timeMove, waitPeriod, grid, uuid, parts)
        }
    }

    /**
     * Lists are copied, so later track or segment changes do not alter the snapshot; standDist,
     * waitPeriod and the stand marks are not saved.
     */
    fun getCounters(): Counters = synchronized(trip.getLock()) {
        Counters(state, timeStart, timeFinish, orderId, tripId, routeNum, waitBeforeTrip, trip.getTaxometrTariff(),
                ArrayList(trip.tripMList), ArrayList(trip.getTripGpsPoints().pointList), lastPoint, distance, distanceKoef,
                allDistSum, allDistKoef, moveSum, standSum, allTimeTrip, timeMove, standTime, freeStandTime, waitTime, pauseTime)
    }

    fun setCounters(c: Counters) {
        synchronized(trip.getLock()) {
            timeStart = c.timeStart
            timeFinish = c.timeFinish
            orderId = c.orderId
            tripId = c.tripId
            routeNum = c.routeNum
            waitBeforeTrip = c.waitBeforeTrip
            // The saved fix goes to lastPointSaved, not lastPoint, so distance resumes only from
            // the next two valid fixes.
            lastPointSaved = c.lastPoint
            distance = c.distance
            distanceKoef = c.distanceKoef
            allDistSum = c.allDistSum
            allDistKoef = c.allDistKoef
            moveSum = c.moveSum
            standSum = c.standSum
            allTimeTrip = c.allTimeTrip
            timeMove = c.timeMove
            standTime = c.standTime
            freeStandTime = c.freeStandTime
            waitTime = c.waitTime
            pauseTime = c.pauseTime
            // A restored trip starts any stand afresh.
            standOpen = false
            val tariff = c.tariff
            if (tariff != null) {
                trip.setTaxometrTariff(tariff)
                notCalcWithoutGps = tariff.notCalcWithOutGps
            }
            trip.setTripMList(Vector(c.tripMList))
            trip.getTripGpsPoints().pointList.clear()
            trip.getTripGpsPoints().pointList.addAll(c.track)
            // waitPeriod is not stored in Counters, so it is derived again from waitTime.
            waitPeriod = Math.max(0L, waitTime - getActiveTariff().timeFreeWaiting * 60000L)
            val t = totals()
            val s = c.tripMList.lastOrNull()
            // The segment start is rebuilt so the last saved segment continues: with distance 5.0
            // and a last segment dist of 1.2, segmentStart[0] is 3.8 and the next update reports
            // 1.2 plus new distance.
            segmentStart = if (s == null) t else doubleArrayOf(t[0] - s.dist, t[1] - s.distKoef, t[2] - s.allDist, t[3] - s.allDistKoef,
                    t[4] - s.idlePeriodMS, t[5] - s.timeTrip, t[6] - s.freeStand, t[7] - s.timemove, t[8] - s.waitPeriodMS)
            if (s == null && tariff != null) {
                trip.calculateActiveTarificator(false)
            }
            // minSpeed follows the active tarificator after the restore.
            minSpeed = getActiveTariff().minSpeed.toDouble()
            sum = trip.calcCost(false)
        }
    }

    /**
     * Index 4 is paid standing (stand minus free); order: dist, distKoef, allDist, allDistKoef,
     * paid stand, trip time, free stand, move time, paid waiting.
     */
    private fun totals(): DoubleArray = doubleArrayOf(distance, distanceKoef, allDistSum, allDistKoef, (standTime - freeStandTime).toDouble(),
            allTimeTrip.toDouble(), freeStandTime.toDouble(), timeMove.toDouble(), waitPeriod.toDouble())

    /**
     * speed is in m/s and minSpeed in km/h: 2.5 m/s is 9 km/h, standing when minSpeed is 10.
     */
    private fun isMoving(): Boolean = speed * 3.6 >= minSpeed

    // Called by TripCalculator
    fun onTripMInfoAdded() {
        // A new segment's deltas start from the current totals.
        segmentStart = totals()
    }

    fun onTarificatorCalculated() {}

    fun isDebugLog(): Boolean = log.isDebugEnabled

    fun logDebug(text: String) {
        log.debug(text)
    }

    fun isEstimKoeffEnabled(): Boolean = getActiveTariff().estimKoeff.signum() > 0

    fun getCurrentPoint(): GPSPointRecord? = currentPoint

    fun getLastPointSaved(): GPSPointRecord? = lastPointSaved

    fun getActiveTariff(): Tarificator = trip.activeTarificator

    /**
     * The fare after applyDiscount; getSum returns it undiscounted.
     */
    fun payableCost(): BigDecimal = applyDiscount(sum)

    fun getSum(): BigDecimal = sum

    fun getOrderId(): Int = orderId

    fun setOrderId(value: Int) {
        orderId = value
    }

    fun getTripId(): Int = tripId

    fun setTripId(value: Int) {
        tripId = value
    }

    fun getRouteNum(): Int = routeNum

    fun setRouteNum(value: Int) {
        routeNum = value
    }

    fun isTaxiMode(): Boolean = taxiMode

    fun isWaitBeforeTrip(): Boolean = waitBeforeTrip

    /** Paid waiting mode on or off; the time so far goes to the previous mode. */
    fun setWaitBeforeTrip(value: Boolean) {
        // An unchanged mode returns before touching the lock or the callbacks.
        if (waitBeforeTrip == value) {
            return
        }
        synchronized(trip.getLock()) {
            updateTotals()
            waitBeforeTrip = value
            waitStartTime = if (value) getCurrentTime() else null
        }
        rememberGpsPoint(null)
        onWaitModeChanged(value)
    }

    fun setWaitStartTime(value: Date?) {
        waitStartTime = value
    }

    fun isTarificatorChanged(): Boolean = tarificatorChanged

    fun setTarificatorChanged(value: Boolean) {
        tarificatorChanged = value
    }

    fun setSimulationMode(value: Boolean) {
        simulationMode = value
    }

    fun setNotCalcWithoutGps(value: Boolean) {
        notCalcWithoutGps = value
    }

    fun setMinSpeed(value: Double) {
        minSpeed = value
    }

    fun getSatelliteCount(): Int = satelliteCount

    fun setSatelliteCount(value: Int) {
        satelliteCount = value
    }

    fun getAccuracy(): Float = accuracy

    fun getSpeed(): Float = speed

    fun getLatitude(): Double = latitude

    fun getLongitude(): Double = longitude

    fun getLastPoint(): GPSPointRecord? = lastPoint

    fun getLastPointDate(): Date? = lastPointDate

    fun getAddedPoint(): GPSPointRecord? = addedPoint

    fun getPendingPoint(): GPSPointRecord? = pendingPoint

    fun setPendingPoint(value: GPSPointRecord?) {
        pendingPoint = value
    }

    fun getTimeStart(): Date? = timeStart

    fun setTimeStart(value: Date?) {
        timeStart = value
    }

    fun getTimeFinish(): Date? = timeFinish

    fun setTimeFinish(value: Date?) {
        timeFinish = value
    }

    /** In simulation mode the meter's clock is the time of the last fix. */
    fun setLastCalcTime(value: Date) {
        // In simulation mode the argument is ignored: the mark becomes the last fix time, or null
        // before any fix so the next updateTotals sets a fresh baseline.
        lastCalcTime = if (!simulationMode) value else if (fixClock > 0) Date(fixClock) else null
    }

    fun setLastTickTime(value: Long) {
        lastTickTime = value
    }

    fun setDistance(value: Double) {
        distance = value
    }

    fun setDistanceKoef(value: Double) {
        distanceKoef = value
    }

    fun getAllDistSum(): Double = allDistSum

    fun getMoveSum(): Double = moveSum

    fun getStandSum(): Double = standSum

    fun getStandDist(): Double = standDist

    fun getMaxStandDist(): Double = MAX_STAND_DIST

    fun getAllTimeTrip(): Long = allTimeTrip

    fun getTimeMove(): Long = timeMove

    fun getWaitPeriod(): Long = waitPeriod

    fun getFreeStandTime(): Long = freeStandTime

    fun getStandTime(): Long = standTime

    fun setStandTime(value: Long) {
        standTime = value
    }

    fun setWaitTime(value: Long) {
        waitTime = value
    }

    fun setPauseTime(value: Long) {
        pauseTime = value
    }

    /**
     * Length of the current or last stand in ms of running time.
     */
    fun getStandPeriod(): Long = standEndTime - standStartTime

    fun setMoveStartTime(value: Long) {
        moveStartTime = value
    }

    fun setStandStartTime(value: Long) {
        standStartTime = value
    }

    fun setStandEndTime(value: Long) {
        standEndTime = value
    }

    fun setFreeStandEndTime(value: Long) {
        freeStandEndTime = value
    }

    companion object {
        /**
         * In km, i.e. 100 m, compared with the km leg distances.
         */
        private const val MAX_STAND_DIST = 0.1
        private const val SIGNAL_TIMEOUT_MS = 10000L

        /** Great-circle distance in km. */
        @JvmStatic
        fun distanceKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
            val dLat = Math.toRadians(lat2 - lat1)
            val dLon = Math.toRadians(lon2 - lon1)
            val a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                    Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2)
            // Haversine with a 6371 km Earth radius; 0.01 degree of latitude gives about 1.11 km.
            return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
        }
    }
}
