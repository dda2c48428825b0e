/*
 * Trip log event for the trip's finish; extra JSON fields are ignored.
 */
package rhen.taxiandroid.gps.data.triplog.events

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class OnFinish(
    val ts: Long,
) : TripEvents()
