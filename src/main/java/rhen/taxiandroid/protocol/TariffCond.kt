/*
 * Describes one tariff condition (its tarificator, priority, fromkm and fromtime values, and an
 * optional map area and time limits) and saves it as a JSON string in a MapDataWrapper under
 * "TARIFFCOND_DATA_" plus the suffix j.
 */
package rhen.taxiandroid.protocol

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class TariffCond(
    val idx: Int,
    val tarificator: Tarificator,
    val priority : Int,
    val fromkm : Double,
    val fromtime : Double,
    val maprayon: MapRayon?,
    val timelimits: TimeLimits?,
    val groupCost: Int,
    val routeNum: Int
) : Serializable {
    companion object {
        private var TARIFFCOND_DATA = "TARIFFCOND_DATA"

        /**
         * Any parse failure is printed and returns null, including the empty default for a missing
         * key, so callers must handle null.
         */
        fun readUniversalInternal(in_: MapDataWrapper, j: String): TariffCond? {
            try {
                val mapper = ObjectMapper()
                mapper.registerModule(KotlinModule())
                return mapper.readValue(in_.getString(TARIFFCOND_DATA + "_" + j, ""), TariffCond::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

        fun writeUniversalInternal(out_: MapDataWrapper, j: String, tc: TariffCond?) {
            try {
                // A null condition stores nothing and leaves any earlier value under that key
                // untouched.
                if (tc == null) return;
                val mapper = ObjectMapper()
                mapper.registerModule(KotlinModule())
                out_.putString(TARIFFCOND_DATA + "_" + j, mapper.writeValueAsString(tc))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
