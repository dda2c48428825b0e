/*
 * Trip event holding a timestamp, a coordinate that may be null, a tariff, a fixed sum that
 * defaults to zero and a waiting-mode flag that defaults to false. Jackson skips unknown fields
 * when reading it.
 */
package rhen.taxiandroid.gps.data.triplog.events

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.math.BigDecimal

import rhen.taxiandroid.gps.data.triplog.dto.GpsCoord
import rhen.taxiandroid.protocol.tariff.TaxometrTariff

@JsonIgnoreProperties(ignoreUnknown = true)
class OnStart
(
    val ts: Long,
    val coord: GpsCoord?,
    val tariff: TaxometrTariff,
    val fixedsum: BigDecimal = BigDecimal.ZERO,
    val modeCalculateForWaiting: Boolean = false,
) : TripEvents()
