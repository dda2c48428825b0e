/*
 * Holds a district outline as a list of longitude/latitude points and tests whether a coordinate
 * lies inside it. The outline is stored as JSON text in a MapDataWrapper under a key built from a
 * suffix. Jackson with the Kotlin module builds the data class through its constructor.
 */
package rhen.taxiandroid.protocol

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class MapRayon(val pointList: List<MapRayonPoint>) : Serializable {

    companion object {
        private var MAPRAYON_DATA = "MAPRAYON_DATA"

        /**
         * The key is "MAPRAYON_DATA_" plus j. A missing key yields an empty string, so the parse
         * fails, the error is printed and null is returned.
         */
        fun readUniversalInternal(in_: MapDataWrapper, j: String): MapRayon? {
            var mr: MapRayon? = null
            try {
                val mapper = ObjectMapper()
                mapper.registerModule(KotlinModule())
                val jsonInString = in_.getString(MAPRAYON_DATA+"_"+j,"")
                mr = mapper.readValue(jsonInString, MapRayon::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return mr
        }


        /**
         * A null outline writes nothing, leaving any earlier value under the key in place.
         */
        fun writeUniversalInternal(out_: MapDataWrapper, j: String, mr: MapRayon?) {
            if (mr != null) {
                try {
                    val mapper = ObjectMapper()
                    mapper.registerModule(KotlinModule())
                    val jsonInString = mapper.writeValueAsString(mr)

                    out_.putString(MAPRAYON_DATA+"_"+j, jsonInString)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }


    /**
     * Even-odd ray test: an edge counts when it crosses the point's latitude at a smaller
     * longitude, and the closing edge runs from the last vertex to the first. For the square
     * (0,0),(2,0),(2,2),(0,2) and the point (1,1), only the edge at longitude 0 counts. That gives
     * 1, so the point is inside.
     */
    private fun isPointInside(polygon: List<MapRayonPoint>, point: MapRayonPoint): Boolean {

        if (polygon.size <= 1)
            return false

        var index = polygon.size - 1
        var startUp = polygon[index].latitude < point.latitude

        var inner_cnt = 0

        for (i in polygon.indices) {
            val endUp = polygon[i].latitude < point.latitude

            // Вычислим дискриминант
            val x1 = polygon[index].longitude - point.longitude
            val y1 = polygon[index].latitude - point.latitude
            val x2 = polygon[i].longitude - point.longitude
            val y2 = polygon[i].latitude - point.latitude

            // discr equals the crossing's longitude offset times (y2 - y1), so its sign, read
            // against the edge direction, tells whether the crossing lies west of the point.
            val discr = (y2 - y1) * x1 - y1 * (x2 - x1)

            if (endUp && !startUp && discr > 0)
                inner_cnt++
            if (!endUp && startUp && discr < 0)
                inner_cnt++

            index = i
            startUp = endUp
        }

        return inner_cnt and 1 != 0 // Четное - снаружи, не четное - внутри
    }


    fun getIsInner(longitude: Double, latitude: Double): Boolean {
        return isPointInside(pointList, MapRayonPoint(longitude, latitude));
    }
}
