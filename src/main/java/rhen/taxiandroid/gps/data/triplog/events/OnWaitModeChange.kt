/*
 * Trip log event recording that waitMode was switched on or off.
 */
package rhen.taxiandroid.gps.data.triplog.events

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class OnWaitModeChange(
    val ts: Long,
    val waitMode: Boolean,
) : TripEvents()
