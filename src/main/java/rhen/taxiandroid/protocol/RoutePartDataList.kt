/*
 * Serializable wrapper for a list of route parts; JSON reading ignores unknown fields.
 */
package rhen.taxiandroid.protocol

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class RoutePartDataList(val list: List<RoutePartGpsData>) : Serializable
