/*
 * A generic reply with a success flag and an optional message; unknown JSON fields are ignored.
 */
package rhen.taxiandroid.register.result

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
 data class RespSucces(
        val success: Boolean,
        val msg: String?
): Serializable
