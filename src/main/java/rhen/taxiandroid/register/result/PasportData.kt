package rhen.taxiandroid.register.result

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * Both fields are Int, so leading zeros drop out; PassportWidget pads them back to 4 and 6 digits.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PasportData(
        val series: Int,
        val number: Int
): Serializable
