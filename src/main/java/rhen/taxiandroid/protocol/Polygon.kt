package rhen.taxiandroid.protocol

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class Polygon(val id: Int, val pointList: List<PolygonPoint>) : Serializable {
    private fun isPointInside(polygon: List<PolygonPoint>, point: PolygonPoint): Boolean {
        val size = polygon.size
        var result = false

        // Fewer than two vertices enclose nothing.
        if (size <= 1) return false

        // the edge before the first vertex is the closing one, from the last vertex
        var prevIndex = polygon.size - 1
        // A vertex exactly on the point's latitude counts as not below, so a ray passing through a
        // vertex is counted once.
        var prevLatLess = polygon[prevIndex].latitude < point.latitude
        repeat(polygon.size) { i ->
            // ray is horizontal
            val currentLatLess = polygon[i].latitude < point.latitude

            // coordinates relative to the point
            val x0 = polygon[prevIndex].longitude - point.longitude
            val y0 = polygon[prevIndex].latitude - point.latitude
            val x1 = polygon[i].longitude - point.longitude
            val y1 = polygon[i].latitude - point.latitude

            // Sign of the cross product. Combined with the crossing direction, it shows whether
            // the edge meets the ray east of the point without dividing.
            val slope = x0 * (y1 - y0) - y0 * (x1 - x0)

            // each crossing of the ray flips inside/outside
            result = result xor ((currentLatLess && !prevLatLess && slope > 0) || (!currentLatLess && prevLatLess && slope < 0))

            prevLatLess = currentLatLess
            prevIndex = i
        }
        return result
    }

    /**
     * Longitude comes first. The point's idx is unused by the test.
     */
    fun getIsInner(longitude: Double, latitude: Double): Boolean {
        return isPointInside(pointList, PolygonPoint(0, longitude, latitude))
    }
}
