/*
 * Immutable, serializable record of one GPS fix: position, speed, time, accuracy and satellite
 * count.
 */
package rhen.taxiandroid.gps.data.triplog.dto

import java.io.Serializable

data class GpsCoord(
    val lat: Double,
    val lon: Double,
    val speed: Float,
    val time: Long,
    val accuracy: Float,
    val satelliteCount: Int
): Serializable
