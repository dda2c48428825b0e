/*
 * Immutable interval between two timestamps, with a containment test.
 */
package rhen.taxiandroid.protocol

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable
import java.util.Date

@JsonIgnoreProperties(ignoreUnknown = true)
data class TimeLimitsInt(
    val idx:Int,
    val timeBegin:Date,
    val timeEnd: Date):Serializable
{
    fun getIsBetween(d:Date):Boolean
        {
            // Both bounds are inclusive, and comparing full millisecond times means the date parts
            // count too.
            return d.time >= timeBegin.time && d.time <= timeEnd.time
        }

}
