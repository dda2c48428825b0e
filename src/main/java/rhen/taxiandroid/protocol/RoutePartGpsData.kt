/*
 * Keeps a route segment (two trip points, polygon ids, a line index and a cost) as one JSON string
 * in a MapDataWrapper under "ROUTE_PART_GPS_DATA_" plus the suffix j, so the writer and the reader
 * must pass the same j.
 */
package rhen.taxiandroid.protocol

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import java.io.Serializable
import java.math.BigDecimal

@JsonIgnoreProperties(ignoreUnknown = true)
data class RoutePartGpsData(
    val pointFrom: TripGpsPoint,
    val pointTo: TripGpsPoint,
    val idxLine: Int = -1,
    val idPolygonFrom: Int = -1,
    val idPolygonTo: Int = -1,
    val cost: BigDecimal = BigDecimal.ZERO
) : Serializable {
    companion object {
        private var ROUTE_PART_GPS_DATA = "ROUTE_PART_GPS_DATA"

        /**
         * Errors are printed and turn into null, including a missing key, whose empty default
         * string Jackson rejects.
         */
        fun readUniversalInternal(in_: MapDataWrapper, j: String): RoutePartGpsData? {
            try {
                val mapper = ObjectMapper()
                mapper.registerModule(KotlinModule())
                return mapper.readValue(in_.getString(ROUTE_PART_GPS_DATA + "_" + j, ""), RoutePartGpsData::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

        /**
         * If serialization fails, the error is only printed, so nothing is stored and the caller
         * is not told.
         */
        fun writeUniversalInternal(out_: MapDataWrapper, j: String, data: RoutePartGpsData) {
            try {
                val mapper = ObjectMapper().registerModule(KotlinModule())
                out_.putString(ROUTE_PART_GPS_DATA + "_" + j, mapper.writeValueAsString(data))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
