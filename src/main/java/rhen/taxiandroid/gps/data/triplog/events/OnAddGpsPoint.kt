/*
 * Trip event that pairs a timestamp with a GPS point record; Jackson skips unknown JSON fields
 * when reading it.
 */
package rhen.taxiandroid.gps.data.triplog.events

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import rhen.taxiandroid.protocol.GPSPointRecord

@JsonIgnoreProperties(ignoreUnknown = true)
class OnAddGpsPoint(
    val ts: Long,
    val point: GPSPointRecord,
) : TripEvents()
