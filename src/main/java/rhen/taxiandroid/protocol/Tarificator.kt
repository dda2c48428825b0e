/*
 * Holds one tariff's rates and limits as an immutable, serializable record. It stores the record
 * as JSON text in a MapDataWrapper, or loads it back, under the key TARIFICATOR_DATA + "_" + j, so
 * reads and writes must pass the same j to meet.
 */
package rhen.taxiandroid.protocol

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import java.io.Serializable
import java.math.BigDecimal

/**
 * Unknown JSON fields are skipped, so stored text with extra properties still parses; through the
 * Kotlin module, a missing costWaiting takes its zero default.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Tarificator(
    val idx:Int,
    val name:String?,
    val costkm:BigDecimal,
    val costidle:BigDecimal,
    val costposad:BigDecimal,
    val mincost:BigDecimal,
    val ratio:BigDecimal,
    val minSpeed:BigDecimal,
    val maxFreeStandTime:Int,
    val taxCaption:String?,
    val estimKoeff:BigDecimal,
    val costChangeRoute:BigDecimal,
    val timeMoveCost:BigDecimal,
    val timeFreeWaiting:Int,
    val costWaiting:BigDecimal = BigDecimal.ZERO
    ):Serializable
{
    companion object
    {
        private var TARIFICATOR_DATA:String = "TARIFICATOR_DATA"
        // Each call builds a fresh mapper with the Kotlin module so Jackson can fill the primary
        // constructor; for j = "1" the key is TARIFICATOR_DATA_1.
        fun readUniversalInternal(in_:MapDataWrapper,j:String):Tarificator?
        {
            try {
                val mapper = ObjectMapper()
                mapper.registerModule(KotlinModule())
                return mapper.readValue(
                        in_.getString(TARIFICATOR_DATA + "_" + j, ""),
                        Tarificator::class.java
                )
            }
            catch (e:Exception)
            {
                // Any read or parse failure is swallowed without a trace and returns null.
                return null
            }

        }
        fun writeUniversalInternal(out_:MapDataWrapper,j:String,tf:Tarificator?)
        {
            // A null tariff writes nothing and leaves the key untouched; serialization errors are
            // only printed.
            if (tf!==null) {
                try {
                    val mapper = ObjectMapper()
                    mapper.registerModule(KotlinModule())
                    out_.putString(TARIFICATOR_DATA + "_" + j, mapper.writeValueAsString(tf))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
