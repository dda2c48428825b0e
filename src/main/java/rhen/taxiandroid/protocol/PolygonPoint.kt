/*
 * A polygon vertex with an index and coordinates; JSON reading ignores unknown fields.
 */
package rhen.taxiandroid.protocol

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class PolygonPoint(
		val idx: Int,
		val longitude: Double,
		val latitude: Double
) : Serializable
