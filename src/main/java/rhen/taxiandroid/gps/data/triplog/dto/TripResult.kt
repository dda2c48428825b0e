/*
 * Immutable, serializable summary of a trip's totals: distances, idle, wait, stand and move
 * periods, bad-signal time, cost, and a list of CalcTripMInfo entries.
 */
package rhen.taxiandroid.gps.data.triplog.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable
import java.math.BigDecimal

import rhen.taxiandroid.gps.data.triplog.CalcTripMInfo

/**
 * Jackson skips unknown JSON properties instead of failing; Kotlin callers may omit
 * summByGpsTariffGrid, which then defaults to zero.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class TripResult (
    val distAllTrip: Double,
    val allDistAllTrip: Double,
    val idlePeriodAllTrip: Long,
    val timeBadSignal: Long,
    val allStandFreeSum: Long,
    val costAllTrip: BigDecimal,
    val timeMovePeriod: Long,
    val tripMList: List<CalcTripMInfo>,
    val summByGpsTariffGrid: BigDecimal = BigDecimal.ZERO,
    val waitPeriodAllTrip: Long
): Serializable
