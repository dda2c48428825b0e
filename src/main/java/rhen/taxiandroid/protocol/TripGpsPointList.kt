/*
 * Wraps an ArrayList of TripGpsPoint as one Serializable value object.
 */
package rhen.taxiandroid.protocol

import java.io.Serializable

data class TripGpsPointList(
    val pointList: ArrayList<TripGpsPoint>
) : Serializable
