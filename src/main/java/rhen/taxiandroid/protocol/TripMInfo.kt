/*
 * Holds the metering state of one trip and saves or restores it as a single JSON string in a
 * MapDataWrapper. The companion turns the whole object into JSON with Jackson and puts it under a
 * key built from a fixed prefix and the caller's suffix j. Reading looks up that same key and
 * rebuilds the object from it. On any exception both directions print the stack trace: the reader
 * then returns null, and the writer stores nothing.
 */
package rhen.taxiandroid.protocol

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import java.io.Serializable
import java.math.BigDecimal
import java.util.Date

/**
 * JSON fields that match no property are skipped instead of making the read fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class TripMInfo(val orderId: Int,
                var cost: BigDecimal,
                var distKoef: Double,
                var allDistKoef: Double,
                var idlePeriodMS: Long,
                var timeTrip: Long,
                val tarificator: Tarificator,
                val startTime: Date,
                var endTime: Date,
                var freeStand: Long,
                val idTariffCond: Int,
                val groupcost: Int,
                var routenum: Int,
                var timemove: Long,
                var waitPeriodMS: Long) : Serializable {

    companion object {
        private const val TRIPMINFO_DATA = "TRIPMINFO_DATA"

        /**
         * The key is "TRIPMINFO_DATA_" plus j, so the same j must be used as when writing.
         */
        fun readUniversalInternal(in_: MapDataWrapper, j: String): TripMInfo? {
            try {
                val objectMapper = ObjectMapper()
                // KotlinModule lets Jackson build the object through the primary constructor's
                // named parameters.
                objectMapper.registerModule(KotlinModule())
                val s = in_.getString(TRIPMINFO_DATA + "_" + j, "");
                return objectMapper.readValue(s, TripMInfo::class.java)
            } catch (e: Exception) {
                e.printStackTrace();
            }
            return null
        }

        fun writeUniversalInternal(out_: MapDataWrapper, j: String, ti: TripMInfo) {
            try {
                val objectMapper = ObjectMapper().registerModule(KotlinModule())
                out_.putString(TRIPMINFO_DATA + "_" + j, objectMapper.writeValueAsString(ti))

            } catch (e: Exception) {
                e.printStackTrace();
            }
        }
    }

    /**
     * These are declared outside the primary constructor, so the data-class equals, hashCode,
     * toString and copy ignore them.
     */
    var allDist = 0.0
    var dist = 0.0

    data class TripMInfoList(val list: List<TripMInfo>?) : Serializable

}
