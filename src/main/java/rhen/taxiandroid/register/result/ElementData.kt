/*
 * One form value keyed by element id; data may be null or any type.
 */
package rhen.taxiandroid.register.result

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class ElementData(
    val id:String,
    var data:Any?
): Serializable
