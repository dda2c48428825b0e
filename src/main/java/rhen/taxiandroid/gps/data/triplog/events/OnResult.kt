/*
 * Trip event that pairs a timestamp with a trip result; Jackson skips unknown JSON fields when
 * reading it.
 */
package rhen.taxiandroid.gps.data.triplog.events

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import rhen.taxiandroid.gps.data.triplog.dto.TripResult

@JsonIgnoreProperties(ignoreUnknown = true)
class OnResult(
    val ts: Long,
    val tripResult: TripResult,
) : TripEvents()
