/*
 * Trip log event for a pause; extra JSON fields are ignored.
 */
package rhen.taxiandroid.gps.data.triplog.events

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class OnPause(
    val ts: Long,
) : TripEvents()
