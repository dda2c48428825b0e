/*
 * Splits a taxi trip into TripMInfo segments, one per active tarificator, and prices the trip from
 * them. calculateActiveTarificator picks the tarificator from the tariff's condition list. When
 * that changes, startTripMInfo closes the last segment and appends a new one. updateTripMInfo
 * overwrites the open segment's measurements, prices it with calcTripCost and runs the condition
 * check again. calcCost merges segments by cost group through CostAccumulator, adds the start sum
 * and the GPS grid cost, then rounds. A tariff must be set before any tarificator calculation, and
 * a segment must exist before updateTripMInfo, because both dereference that state without checks.
 */
package app.gps.meter

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Date
import java.util.Vector
import rhen.taxiandroid.protocol.TariffCond
import rhen.taxiandroid.protocol.Tarificator
import rhen.taxiandroid.protocol.TripGpsPoint
import rhen.taxiandroid.protocol.TripGpsPointList
import rhen.taxiandroid.protocol.TripMInfo
import rhen.taxiandroid.protocol.tariff.TaxometrTariff

/**
 * Class which able to calculate trip values like distance, time of movement, standing etc. 
 *
 */
class TripCalculator(private val gpsMeter: GpsMeter) {

    /**
     * Merges segment costs by cost group so each group's minimum cost is applied once per group
     * rather than once per segment.
     */
    inner class CostAccumulator {
        private val items = ArrayList<CostItem>()
        private var baseCost: BigDecimal = BigDecimal.ZERO

        fun setBaseCost(baseCost: BigDecimal) {
            this.baseCost = baseCost
        }

        /**
         * Items with an equal group id are folded into the first stored item: costs add and the
         * larger minimum wins, e.g. (group 1, cost 50, min 100) plus (group 1, cost 30, min 80)
         * becomes (group 1, cost 80, min 100). The first item for a group is kept by reference and
         * mutated by later merges.
         */
        fun addItem(ci: CostItem) {
            var found: CostItem? = null
            for (item in items) {
                if (item.getGroupId() == ci.getGroupId()) {
                    found = item
                    break
                }
            }
            if (found != null) {
                val sum = found.getCost().add(ci.getCost())
                found.setCost(sum)
                val maxMin = found.getMinCost().max(ci.getMinCost())
                found.setMinCost(maxMin)

            } else {
                items.add(ci)
            }
        }

        /**
         * With withMinCost each group adds max(cost, minCost) to the base, so the group above adds
         * 100. Without it the group adds its raw 80, which calcCost uses for the displayed amount.
         */
        fun getTotalCost(withMinCost: Boolean): BigDecimal {
            var totalCost = baseCost
            for (item in items) {
                totalCost = if (!withMinCost) {
                    totalCost.add(item.getCost())
                } else {
                    val toAdd = item.getCost().max(item.getMinCost())
                    totalCost.add(toAdd)
                }
            }
            return totalCost
        }

    }

    /**
     * Running totals for one cost group; mutable so that addItem can merge into an already stored
     * item.
     */
    inner class CostItem(private val groupId: Int, private var cost: BigDecimal, private var minCost: BigDecimal) {

        fun getCost(): BigDecimal {
            return this.cost
        }

        fun getGroupId(): Int {
            return this.groupId
        }

        fun getMinCost(): BigDecimal {
            return this.minCost
        }

        fun setCost(cost: BigDecimal) {
            this.cost = cost
        }

        fun setMinCost(minCost: BigDecimal) {
            this.minCost = minCost
        }
    }


    /**
     * Tariff whose condition list drives tarificator selection; calculateActiveTarificator and
     * calcTripCost dereference it with !!.
     */
    private var taxometrTariff: TaxometrTariff? = null
    /**
     * Segments in trip order; only the last one is open and written by updateTripMInfo and
     * setTripEndTime.
     */
    private var tripMInfos: Vector<TripMInfo> = Vector()
    /**
     * Null means no segment has been started under the current tariff, which makes
     * calculateActiveTarificator evaluate the conditions even without a valid position.
     */
    private var currentTarificator: Tarificator? = null
    /**
     * calcCost copies this list before appending the live position, so the live point is never
     * stored here.
     */
    private val tripGpsPoints: TripGpsPointList
    /**
     * Held by calculateActiveTarificator and exposed through getLock so callers can synchronize
     * with it.
     */
    private val lock = Any()

    /**
     * Decimal places kept for each segment's cost.
     */
    private val scale = 2

    val activeTarificatorField: Tarificator?
        get() = this.currentTarificator

    /**
     * Throws on an empty list because elementAt receives -1; setTripEndTime checks the size first,
     * updateTripMInfo does not.
     */
    protected val lastTripMInfo: TripMInfo
        get() = this.tripMInfos.elementAt(this.tripMInfos.size - 1)

    /**
     * Falls back to the companion's default tarificator when none is active.
     */
    val activeTarificator: Tarificator
        get() = this.currentTarificator ?: defaultTarificator

    /**
     * Returns the same Vector instance as tripMList, so changes made through either are seen by
     * this calculator.
     */
    val tripMListCopy: Vector<TripMInfo>
        get() = this.tripMInfos

    val tripMList: Vector<TripMInfo>
        get() = this.tripMInfos

    /**
     * Each total sums over a shallow clone so that a segment added during the loop does not
     * disturb the iteration. The segments themselves are shared.
     */
    val totalAllDist: Double
        get() {
            val vector = this.tripMInfos.clone() as Vector<TripMInfo>
            var distance = 0.0
            for (i in vector.indices) {
                distance += vector.elementAt(i).allDist
            }
            return distance
        }

    /**
     * Sums distKoef of every segment.
     */
    val totalAllDistBase: Double
        get() {
            val vector = this.tripMInfos.clone() as Vector<TripMInfo>
            var distance = 0.0
            for (i in vector.indices) {
                distance += vector.elementAt(i).distKoef
            }
            return distance
        }

    val totalAllDistKoef: Double
        get() {
            val vector = this.tripMInfos.clone() as Vector<TripMInfo>
            var distance = 0.0
            for (i in vector.indices) {
                distance += vector.elementAt(i).allDistKoef
            }
            return distance
        }

    val totalDist: Double
        get() {
            val vector = this.tripMInfos.clone() as Vector<TripMInfo>
            var distance = 0.0
            for (i in vector.indices) {
                distance += vector.elementAt(i).dist
            }
            return distance
        }

    /**
     * Sum of idle milliseconds over all segments.
     */
    val totalIdlePeriod: Long
        get() {
            val vector = this.tripMInfos.clone() as Vector<TripMInfo>
            var idlePeriodMS: Long = 0
            for (i in vector.indices) {
                idlePeriodMS += vector.elementAt(i).idlePeriodMS
            }
            return idlePeriodMS
        }

    /**
     * Sums each segment's freeStand.
     */
    val totalStandTime: Long
        get() {
            val vector = this.tripMInfos.clone() as Vector<TripMInfo>
            var result: Long = 0
            for (i in vector.indices) {
                result += vector.elementAt(i).freeStand
            }
            return result
        }


    val totalMoveTime: Long
        get() {
            val vector = this.tripMInfos.clone() as Vector<TripMInfo>
            var result: Long = 0
            for (i in vector.indices) {
                result += vector.elementAt(i).timemove
            }
            return result
        }

    /**
     * Milliseconds; calculateActiveTarificator divides this by 60000 to compare it with condition
     * start times in minutes.
     */
    val totalTripTime: Long
        get() {
            val vector = this.tripMInfos.clone() as Vector<TripMInfo>
            var result: Long = 0
            for (i in vector.indices) {
                result += vector.elementAt(i).timeTrip
            }
            return result
        }

    val totalWaitPeriod: Long
        get() {
            val vector = this.tripMInfos.clone() as Vector<TripMInfo>
            var result: Long = 0
            for (i in vector.indices) {
                result += vector.elementAt(i).waitPeriodMS
            }
            return result
        }

    init {
        tripGpsPoints = TripGpsPointList(ArrayList())
    }

    fun clearTripMList() {
        this.tripMInfos.clear()
    }

    fun getTaxometrTariff(): TaxometrTariff? {
        return this.taxometrTariff
    }

    /**
     * Adopts the given vector without copying it and restores the tarificator from its last
     * segment. The next calculateActiveTarificator therefore keeps extending that segment when the
     * tarificator idx is unchanged.
     */
    fun setTripMList(tripMInfos: Vector<TripMInfo>) {
        this.tripMInfos = tripMInfos
        if (this.tripMInfos.size > 0) {
            this.currentTarificator = this.tripMInfos.elementAt(this.tripMInfos.size - 1).tarificator
        }
    }

    fun getLock(): Any {
        return this.lock
    }


    /**
     * Drops every segment and clears the tarificator, so the following calculation starts a fresh
     * first segment; it needs a tariff to be set.
     */
    fun resetTrip() {
        this.tripMInfos = Vector()
        gpsMeter.logInfo("tripMList.clear")
        this.tripMInfos.clear()
        this.currentTarificator = null
        calculateActiveTarificator(false)
    }

    /**
     * With isFinish the result is rounded to the tariff's finish step. Otherwise the live position
     * is included and the result is rounded for display without minimum costs.
     */
    fun calcCost(isFinish: Boolean): BigDecimal {
        val vector = this.tripMInfos.clone() as Vector<TripMInfo>
        gpsMeter.logInfo("calcallcost cloneList=$vector")
        // Stays true only while every segment lasted under 10 seconds, meaning no minimum cost has
        // been applied yet.
        var allShort = true
        var lastGroup = 0
        val accum = CostAccumulator()
        if (this.taxometrTariff != null) {
            val tariff = gpsMeter.getTariff()

            accum.setBaseCost(tariff!!.startSum)
        }

        for (tripMInfo in vector) {
            val cost = tripMInfo.cost
            val timeTrip = tripMInfo.timeTrip
            val tarificator = tripMInfo.tarificator
            val groupcost = tripMInfo.groupcost
            val touroute = tripMInfo.routenum
            var minCost = tarificator.mincost
            // segments shorter than 10 seconds do not apply the minimal cost
            if (timeTrip < 10000) {
                minCost = BigDecimal.ZERO
            } else {
                allShort = false
            }
            // The route-change surcharge is charged on the first segment of each new route number.
            // lastGroup starts at 0, so a first segment on route 0 pays none and one on route 1
            // pays it.
            var costChangeRoute = BigDecimal.ZERO

            if (lastGroup != touroute) {
                costChangeRoute = tarificator.costChangeRoute
                lastGroup = touroute
            }
            val itemCost: BigDecimal
            // The estimate coefficient scales only the segment cost, not the route-change
            // surcharge.
            if (gpsMeter.isEstimKoeffEnabled()) {
                itemCost = costChangeRoute.add(cost.multiply(tarificator.estimKoeff))
            } else {
                itemCost = costChangeRoute.add(cost)
            }
            accum.addItem(this.CostItem(groupcost, itemCost, minCost))
        }


        // When all segments were short, the first tarificator with a positive minimum adds a
        // zero-cost item carrying that minimum, so the fare still reaches one minimum. Setting
        // allShort to false ends the loop after that item.
        if (allShort) {
            for (tripMInfo in vector) {
                if (!allShort) {
                    break
                }
                val tarificator = tripMInfo.tarificator
                val itemGroupCost = tripMInfo.groupcost
                if (tarificator.mincost.compareTo(BigDecimal.ZERO) > 0) {
                    accum.addItem(this.CostItem(itemGroupCost, BigDecimal.ZERO, tarificator.mincost))
                    allShort = false
                }
            }
        }

        val allCost = accum.getTotalCost(true)


        var gridCost = BigDecimal.ZERO

        if (this.taxometrTariff != null) {

            // calc GPS Tariff
            val pointList = this.tripGpsPoints.pointList
            val list = ArrayList(pointList)
            val gpsPointList = TripGpsPointList(list)
            // While the trip runs, the current position and time are appended to the copy so the
            // grid cost covers the distance up to now.
            if (!isFinish && gpsMeter.getCurrentPoint() != null) {
                gpsPointList.pointList.add(TripGpsPoint(gpsMeter.getCurrentPoint()!!.latitude, gpsMeter.getCurrentPoint()!!.longitude, gpsMeter.getCurrentTime().time))
            }

            gridCost = GpsTariffCalculator.calcGridCost(this.taxometrTariff!!.gpsTariffGrid, gpsPointList)
        }

        val resultCost = allCost.add(gridCost)

        // Both rounding steps are at least 0.01, and a missing tariff uses 0.01 for both.
        val finishRound = taxometrTariff?.finishRound?.max(minRoundStep) ?: minRoundStep

        val baseRound = taxometrTariff?.baseRound?.max(minRoundStep) ?: minRoundStep

        // Display rounding uses the finer of the two steps, e.g. base 1 and finish 10 give 1.
        val minRound = baseRound.min(finishRound)

        // Rounds half up to a multiple of finishRound: 124.6 with step 10 gives round(12.46)=12,
        // so 120.
        val finishCost = resultCost.divide(finishRound, 0, RoundingMode.HALF_UP).multiply(finishRound)
        if (isFinish) {
            return finishCost
        }
        val displayUnrounded = accum.getTotalCost(false).add(gridCost)
        var displayCost = displayUnrounded.divide(minRound, 0, RoundingMode.HALF_UP).multiply(minRound)
        // the displayed cost must not round above the final cost
        if (finishCost.compareTo(displayCost.divide(finishRound, 0, RoundingMode.HALF_UP).multiply(finishRound)) < 0) {
            displayCost = displayUnrounded.divide(minRound, 0, RoundingMode.FLOOR).multiply(minRound)
        }
        return displayCost

    }

    /**
     * Switching to a tariff with another idx clears the segments if that tariff has no conditions
     * or its list cannot be read. The tarificator is then reset and recalculated, which appends a
     * new segment under the new tariff.
     */
    fun applyTariff(tariff: TaxometrTariff?) {
        if (this.taxometrTariff != null && tariff != null && tariff.idx != this.taxometrTariff!!.idx) {
            try {
                if (tariff.tariffcondList.size == 0) {
                    this.tripMInfos.clear()
                }
            } catch (e: Exception) {

                this.tripMInfos.clear()
            }

        }
        this.taxometrTariff = tariff
        this.currentTarificator = null
        if (this.taxometrTariff != null) {
            calculateActiveTarificator(false)
        }

    }

    /**
     * Marks the moment the open segment stopped; startTripMInfo calls this so the previous segment
     * ends exactly when the next starts.
     */
    fun setTripEndTime(endTime: Date) {
        if (this.tripMInfos.size > 0) {
            this.lastTripMInfo.endTime = endTime
            if (gpsMeter.isDebugLog()) {
                gpsMeter.logDebug("fix activeTripMInfo=" + this.lastTripMInfo)
            }
        }
    }

    /**
     * A condition whose tarificator has the same idx as the active one keeps the current segment
     * unless force is set. A different idx replaces the tarificator and starts a new segment.
     */
    private fun setActiveTarificatorFromCond(cond: TariffCond, force: Boolean) {
        val t = cond.tarificator
        if (this.currentTarificator == null || t.idx != this.currentTarificator!!.idx || force) {
            if (gpsMeter.isDebugLog()) {
                gpsMeter.logDebug("setActiveTarificator=$t")
            }
            this.currentTarificator = t

            this.startTripMInfo(t, cond.idx, cond.groupCost)
            gpsMeter.setTarificatorChanged(true)

        }

    }

    /**
     * The new segment starts with zero cost, distances and times, and equal start and end times.
     * The minimum speed is read from currentTarificator, which setActiveTarificatorFromCond
     * assigns just before this call.
     */
    fun startTripMInfo(t: Tarificator, idTariffCond: Int, groupCost: Int) {
        val now = gpsMeter.getCurrentTime()


        setTripEndTime(now)

        val tripId = gpsMeter.getTripId()
        val routeNum = gpsMeter.getRouteNum()

        val tripMInfo = TripMInfo(tripId, BigDecimal.ZERO, 0.0, 0.0, 0, 0, t, now, now, 0, idTariffCond, groupCost, routeNum, 0, 0)
        this.tripMInfos.add(tripMInfo)

        gpsMeter.onTripMInfoAdded()
        val minSpeed = this.currentTarificator!!.minSpeed
        gpsMeter.setMinSpeed(minSpeed.toDouble())
    }

    /**
     * Checks conditions in list order and takes the first one whose configured criteria (distance,
     * time, time window, area, route) all matched. A criterion that is not configured has both
     * check and matched false, so a condition with none configured always matches.
     */
    fun calculateActiveTarificator(force: Boolean) {
        synchronized(this.lock) {
            if (gpsMeter.isDebugLog()) {
                gpsMeter.logDebug("calculateActiveTarificator")
                gpsMeter.logDebug("calculateActiveTarificator this.activeTarificator =" + this.currentTarificator)
                gpsMeter.logDebug("calculateActiveTarificator gpsMeter.IsPositionValid() =" + gpsMeter.isPositionValid() + ", gpsMeter.getLastPoint()=" + gpsMeter.getLastPoint())
            }
            val positionValid = gpsMeter.isPositionValid() && gpsMeter.getLastPoint() != null
            var tarificator: Tarificator? = null
            var activeCond: TariffCond? = null
            // Without a valid position, an existing tarificator is kept; since tarificator is then
            // non-null, the condition loop is skipped.
            if (positionValid || this.currentTarificator == null) {
                if (gpsMeter.isDebugLog()) {
                    gpsMeter.logDebug("calculateActiveTarificator TariffCond =" + this.taxometrTariff!!.tariffcondList)
                }
            } else {
                gpsMeter.logDebug("calculateActiveTarificator no start ")
                tarificator = this.currentTarificator
            }
            var i = 0
            while (tarificator == null && i < this.taxometrTariff!!.tariffcondList.size) {
                val item = this.taxometrTariff!!.tariffcondList[i]
                if (gpsMeter.isDebugLog()) {
                    gpsMeter.logDebug("calculateActiveTarificator i =$i")
                }

                var kmMatched = false
                var checkKm = false

                if (item.fromkm > 0.0) {


                    // Distance and elapsed-time thresholds only match once a tarificator exists,
                    // so on the first calculation of a trip any condition using them fails.
                    if (this.currentTarificator != null && totalAllDistKoef > item.fromkm) {
                        if (gpsMeter.isDebugLog()) {
                            gpsMeter.logDebug("calculateActiveTarificator 1 ")
                        }
                        kmMatched = true
                    }


                    checkKm = true
                }
                var timeMatched = false
                var checkTime = false
                if (item.fromtime > 0.0) {


                    // E.g. a trip of 900000 ms is 15.0 minutes and matches a fromtime of 10.
                    if (this.currentTarificator != null && this.totalTripTime / 60000.0 > item.fromtime) {
                        if (gpsMeter.isDebugLog()) {
                            gpsMeter.logDebug("calculateActiveTarificator 2 ")
                        }
                        timeMatched = true
                    }
                    checkTime = true

                }
                var checkTimeLimits = false
                var timeLimitsMatched = false
                val timeLim = item.timelimits
                if (timeLim != null && timeLim.timeIntList.size != 0) {
                    if (gpsMeter.isDebugLog()) {
                        gpsMeter.logDebug("calculateActiveTarificator item.getTimelimits()= $timeLim")
                    }
                    checkTimeLimits = true
                    if (timeLim.getIsBetween(gpsMeter.getCurrentTime())) {
                        if (gpsMeter.isDebugLog()) {
                            gpsMeter.logDebug("calculateActiveTarificator 5 ")
                        }
                        timeLimitsMatched = true
                    }
                }
                val maprayon = item.maprayon
                var checkRayon = false
                var rayonMatched = false
                if (maprayon != null && maprayon.pointList.size != 0) {
                    var basePos = gpsMeter.getLastPoint()
                    // without a current fix, a recently saved point is used
                    if (basePos == null && this.currentTarificator == null) {
                        if (gpsMeter.getCurrentTime().time - (gpsMeter.getLastPointSaved()?.deviceTime
                                ?: 0L) < 30000
                        ) {
                            basePos = gpsMeter.getLastPointSaved()

                            gpsMeter.logDebug("calculateActiveTarificator  selected lastPointSaved")
                        }
                    }

                    if (gpsMeter.isDebugLog()) {
                        gpsMeter.logDebug("calculateActiveTarificator  _lastPoint=" + basePos)
                    }

                    checkRayon = true
                    if (gpsMeter.isPositionValid() && basePos != null) {
                        if (gpsMeter.isDebugLog()) {
                            gpsMeter.logDebug("calculateActiveTarificator item.MapRayon()= $maprayon")
                        }
                        if (maprayon.getIsInner(basePos.longitude, basePos.latitude)) {
                            if (gpsMeter.isDebugLog()) {
                                gpsMeter.logDebug("calculateActiveTarificator 6 ")
                            }
                            rayonMatched = true
                        }
                    }
                }

                var checkRoute = false
                var routeMatched = false
                if (item.routeNum > 0) {
                    checkRoute = true

                    // Matches once the meter's route number reaches the condition's, not only on
                    // equality.
                    if (gpsMeter.getRouteNum() >= item.routeNum) {
                        if (gpsMeter.isDebugLog()) {
                            gpsMeter.logDebug("calculateActiveTarificator 7 ")
                        }
                        routeMatched = true
                    }
                }

                if (checkKm == kmMatched && checkTime == timeMatched && checkTimeLimits == timeLimitsMatched && checkRayon == rayonMatched && checkRoute == routeMatched) {
                    tarificator = item.tarificator
                    if (gpsMeter.isDebugLog()) {
                        gpsMeter.logDebug("calculateActiveTarificator choosed $tarificator")
                    }
                    activeCond = item
                }
                i = i + 1;
            }

            if (tarificator != null) {
                // A kept tarificator has no condition, so one is built from the last segment's
                // condition id and cost group. Being the same idx, it starts no new segment unless
                // forced.
                if (activeCond == null) {
                    val info = if (this.tripMInfos.size > 0) lastTripMInfo else null
                    val idTariffCond = info?.idTariffCond ?: 0
                    val groupCost = info?.groupcost ?: 0
                    activeCond = TariffCond(idTariffCond, tarificator, 0, 0.0, 0.0, null, null, groupCost, 0)
                }
                this.setActiveTarificatorFromCond(activeCond, force)
            } else {
                // When no condition matched, a zero-price tarificator with idx 0 named after the
                // tariff becomes active.
                val tariffName = this.taxometrTariff!!.name
                val t = Tarificator(0, tariffName, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ONE, BigDecimal.ZERO, 0, "", BigDecimal.ONE, BigDecimal.ZERO, BigDecimal.ZERO, 0, BigDecimal.ZERO)
                this.setActiveTarificatorFromCond(TariffCond(0, t, 0, 0.0, 0.0, null, null, 0, 0), false)

            }

            gpsMeter.onTarificatorCalculated()

        }

    }

    /**
     * Sets taxometr tariff without recalculating the active tarificator
     */
    fun setTaxometrTariff(taxometrTariff: TaxometrTariff) {
        this.taxometrTariff = taxometrTariff
    }

    /**
     * Updates the last TripMInfo and recalculates the active tarificator
     */
    fun updateTripMInfo(dist: Double, distKoef: Double, allDist: Double, allDistKoef: Double, idlePeriodMS: Long, time: Long,
                        freeStand: Long, touroute: Int, timemove: Long, waitPeriodMS: Long) {
        // The values replace the segment's previous ones rather than adding to them, so callers
        // pass running totals for this segment.
        val tripMInfo = lastTripMInfo

        tripMInfo.dist = dist
        tripMInfo.distKoef = distKoef
        tripMInfo.allDist = allDist
        tripMInfo.allDistKoef = allDistKoef
        tripMInfo.idlePeriodMS = idlePeriodMS
        tripMInfo.timeTrip = time
        tripMInfo.freeStand = freeStand
        tripMInfo.waitPeriodMS = waitPeriodMS
        tripMInfo.timemove = timemove

        // Only the first segment of the trip gets the boarding charge.
        tripMInfo.cost = calcTripCost(tripMInfo, tripMInfos.size == 1)
        calculateActiveTarificator(false)
    }

    /**
     * Cost = idle hours × costidle + distKoef × costkm + moving minutes × timeMoveCost + waiting
     * hours × costWaiting. E.g. 1800000 ms idle at 200, distKoef 3 at 20 and 600000 ms moving at 2
     * give 100 + 60 + 20 = 180.00.
     */
    private fun calcTripCost(tripmInfo: TripMInfo, isFirst: Boolean): BigDecimal {
        lateinit var res: BigDecimal;
        if (!taxometrTariff!!.tariffcondList.isEmpty()) {

            val d = tripmInfo.idlePeriodMS.toDouble() / 3600000.0 * tripmInfo.tarificator.costidle.toDouble() +
                    tripmInfo.distKoef * tripmInfo.tarificator.costkm.toDouble() +
                    tripmInfo.timemove / 60000.0 * tripmInfo.tarificator.timeMoveCost.toDouble() +
                    tripmInfo.waitPeriodMS.toDouble() / 3600000.0 * tripmInfo.tarificator.costWaiting.toDouble()
            // The sum is computed as a double and rounded half up to two places only here.
            res = BigDecimal(d).setScale(scale, RoundingMode.HALF_UP)
            if (isFirst) {
                res = res.add(tripmInfo.tarificator.costposad)
            }
        } else {
            // A tariff without conditions prices every segment at zero.
            res = BigDecimal.ZERO
        }
        return res
    }

    fun getTripGpsPoints(): TripGpsPointList {
        return this.tripGpsPoints
    }


    companion object {

        /**
         * Placeholder returned by activeTarificator when no tarificator is set; its idx of -1
         * differs from the idx 0 used for the no-match case.
         */
        private val defaultTarificator = Tarificator(-1, "НЕ УКАЗАН", BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ONE, BigDecimal.ZERO, 0, "", BigDecimal.ONE, BigDecimal.ZERO, BigDecimal.ZERO, 0, BigDecimal.ZERO) // DEFAULT TAREF
        /**
         * Smallest rounding step calcCost will use, so a zero or missing step never reaches the
         * division.
         */
        private val minRoundStep = BigDecimal("0.01")
    }

}
