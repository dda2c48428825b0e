/*
 * Trip event that pairs a timestamp with a taxometer tariff; Jackson skips unknown JSON fields
 * when reading it.
 */
package rhen.taxiandroid.gps.data.triplog.events

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import rhen.taxiandroid.protocol.tariff.TaxometrTariff

@JsonIgnoreProperties(ignoreUnknown = true)
class OnSetTariff(
    val ts: Long,
    val tariff: TaxometrTariff,
) : TripEvents()
