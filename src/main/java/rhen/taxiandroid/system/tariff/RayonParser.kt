/*
 * Turns a rayon string into a MapRayon made of points. Entries are separated by '=' and each
 * entry's fields by '+'; field 1 is the latitude, field 2 the longitude, and field 0 is ignored.
 * Any parse failure returns an empty MapRayon, never a partial one.
 */
package rhen.taxiandroid.system.tariff

import rhen.taxiandroid.protocol.MapRayon
import rhen.taxiandroid.protocol.MapRayonPoint
import rhen.taxiandroid.protocol.PacketPrefsCommon

internal object RayonParser {
    fun parse(tl: String): MapRayon {
        var result = MapRayon(ArrayList())
        try {
            val Tmatrix = PacketPrefsCommon.split(tl, "=")
            // Strings of length 0 or 1 return the empty result without parsing.
            if (tl.length > 1) {
                val points = ArrayList<MapRayonPoint>()

                for (aTmatrix in Tmatrix) {
                    val item = PacketPrefsCommon.split(aTmatrix, "+")
                    val lat = java.lang.Double.parseDouble(item[1])
                    val lon = java.lang.Double.parseDouble(item[2])
                    // MapRayonPoint takes longitude first, so "5+55.75+37.61" gives the point
                    // (37.61, 55.75).
                    val element = MapRayonPoint(lon, lat)
                    points.add(element)
                }
                result = MapRayon(points)
            }
        } catch (_: Exception) {
        }

        return result
    }
}
