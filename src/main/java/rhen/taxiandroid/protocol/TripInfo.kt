/*
 * Groups one trip's values in a data class whose val fields cannot be reassigned, though the
 * Vector held in tripMList can still be changed in place.
 */
package rhen.taxiandroid.protocol

import java.math.BigDecimal
import java.util.Date
import java.util.Vector

/**
 * The generated equals compares the BigDecimal fields including scale, so a cost of 1.0 and one of
 * 1.00 make two unequal instances.
 */
data class TripInfo(
    val cost : BigDecimal,
    val distance : Double,
    val allDistance : Double,
    val idlePeriod : Long,
    val timeTrip : Long,
    val startTime : Date,
    val endTime : Date,
    val orderId : Int,
    val freeStand : Long,
    val tripMList : Vector<TripMInfo>,
    val cost_fix : BigDecimal,
    val cost_tax : BigDecimal,
    val tariffName : String,
    val tariffIdx : Int,
    val timeMove : Long,
    val waitPeriod : Long,
    val summgpstariffgrid : BigDecimal,
    val uuid: String,
    val routePartDataList : List<RoutePartGpsData>
)
