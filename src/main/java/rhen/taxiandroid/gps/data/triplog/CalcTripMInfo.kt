/*
 * Serializable data record for one order's trip calculation, holding cost, distance and timing
 * values, tariff identifiers, and start and end times. Jackson ignores unknown JSON properties
 * when reading it, and only endTime, freeStand, routenum, timemove and waitPeriodMS can change
 * after construction.
 */
package rhen.taxiandroid.gps.data.triplog

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable
import java.math.BigDecimal
import java.util.Date

@JsonIgnoreProperties(ignoreUnknown = true)
data class CalcTripMInfo(
    val orderId: Int,
    val cost: BigDecimal,
    val dist: Double,
    val distKoef: Double,
    val allDist: Double,
    val allDistKoef: Double,
    val idlePeriodMS: Long,
    val timeTrip: Long,
    val idxTarificator: Int,
    val startTime: Date,
    var endTime: Date,
    var freeStand: Long,
    val idTariffCond: Int,
    val groupcost: Int,
    var routenum: Int,
    var timemove: Long,
    var waitPeriodMS: Long
) : Serializable
