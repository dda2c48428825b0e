/*
 * The request id plus the mutable list of answered elements it groups.
 */
package rhen.taxiandroid.register.result

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class RegisterData(
    val requestId:String,
    val elements: ArrayList<ElementData>
)
