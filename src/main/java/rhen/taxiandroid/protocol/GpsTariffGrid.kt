/*
 * Pairs a list of polygons with tariffing matrix lines; Jackson ignores unknown JSON fields when
 * reading it.
 */
package rhen.taxiandroid.protocol

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class GpsTariffGrid(val polygonList: List<Polygon>, val tariffingMatrix: List<TariffingMatrixLine>) : Serializable
