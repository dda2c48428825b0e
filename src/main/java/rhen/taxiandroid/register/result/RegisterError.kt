/*
 * A message, optionally tied to the id of the form element it concerns.
 */
package rhen.taxiandroid.register.result

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class RegisterError (
   val id:String?,
   val msg:String
):Serializable
