/*
 * Serializable GPS fix of latitude and longitude; time defaults to zero when omitted.
 */
package rhen.taxiandroid.protocol

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class TripGpsPoint (
    val lat:Double,
    val lon:Double,
    val time:Long = 0
):Serializable
