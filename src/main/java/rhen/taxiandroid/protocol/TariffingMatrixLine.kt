/*
 * Serializable record of an arrival cost and an added cost between two polygons, with a priority,
 * where unknown JSON fields are ignored.
 */
package rhen.taxiandroid.protocol

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable
import java.math.BigDecimal

@JsonIgnoreProperties(ignoreUnknown = true)
data class TariffingMatrixLine(
    val idx: Int,
    val idPolygonFrom: Int,
    val idPolygonTo: Int,
    val costOfArrival : BigDecimal,
    val costAdd : BigDecimal,
    val priority : Int
) : Serializable
