/*
 * Trip event that pairs a timestamp with a GPS coordinate; Jackson skips unknown JSON fields when
 * reading it.
 */
package rhen.taxiandroid.gps.data.triplog.events

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import rhen.taxiandroid.gps.data.triplog.dto.GpsCoord

@JsonIgnoreProperties(ignoreUnknown = true)
class OnGpsCoord
(
    val ts: Long,
    val coord: GpsCoord
) : TripEvents()
