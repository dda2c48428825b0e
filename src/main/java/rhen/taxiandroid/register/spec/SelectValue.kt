/*
 * Id and value pair read by Jackson, which skips any unknown JSON fields.
 */
package rhen.taxiandroid.register.spec

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class SelectValue (
    val id: String,
    val value: String,
)
