/*
 * A single longitude/latitude vertex of a district outline, printed as "[longitude, latitude]".
 */
package rhen.taxiandroid.protocol

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class MapRayonPoint(val longitude: Double, val latitude: Double) : Serializable {

    override fun toString(): String {
        return "[" + longitude + ", " + latitude + "]"
    }
}
