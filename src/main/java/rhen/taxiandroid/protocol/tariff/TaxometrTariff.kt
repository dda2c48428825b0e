/*
 * Stores tariff settings and moves them to and from a MapDataWrapper as JSON text. The write path
 * turns a non-null tariff into a string under the key TARIFF_DATA plus "_" plus j. The read path
 * reads that string back from the same key. A missing key or any failure yields null on read and
 * no write.
 */
package rhen.taxiandroid.protocol.tariff

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import rhen.taxiandroid.protocol.GpsTariffGrid
import rhen.taxiandroid.protocol.MapDataWrapper
import rhen.taxiandroid.protocol.TariffCond
import java.io.Serializable
import java.math.BigDecimal

/**
 * Unknown JSON fields are skipped, so stored text with extra fields still reads.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class TaxometrTariff(val idx: Int,
                          val name: String,
                          val tariffcondList: List<TariffCond>,
                          val gpsTariffGrid: GpsTariffGrid = GpsTariffGrid(listOf(), listOf()),
                          val baseRound: BigDecimal,
                          val finishRound: BigDecimal,
                          val startSum: BigDecimal = BigDecimal.ZERO, val notCalcWithOutGps: Boolean) : Serializable {
    companion object {
        private var TARIFF_DATA = "TARIFF_DATA"
        /**
         * The Kotlin module lets Jackson fill constructor defaults, such as gpsTariffGrid and
         * startSum, when the JSON omits them.
         */
        val objectMapper: ObjectMapper = ObjectMapper().registerModule(KotlinModule())

        fun readUniversalInternal(in_: MapDataWrapper, j: String): TaxometrTariff? {
            try {
                // For j = "2" the key is "TARIFF_DATA_2". The empty default marks an absent entry.
                val string = in_.getString(TARIFF_DATA + "_" + j, "")
                if (string != "") {
                    return objectMapper.readValue(string, TaxometrTariff::class.java)
                }
            } catch (e: Exception) {
                // Parse errors are only printed, and the caller then gets null.
                e.printStackTrace()
            }
            return null
        }

        fun writeUniversalInternal(out_: MapDataWrapper, j: String, t: TaxometrTariff?) {
            try {
                if (t != null) {
                    out_.putString(TARIFF_DATA + "_" + j, objectMapper.writeValueAsString(t))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
