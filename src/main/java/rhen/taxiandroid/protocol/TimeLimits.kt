/*
 * Groups time intervals and answers whether a moment falls inside any of them. The whole list is
 * kept as JSON in a MapDataWrapper under TIMELIMITS_DATA + "_" + j, with a fresh Kotlin-aware
 * mapper per call.
 */
package rhen.taxiandroid.protocol

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import java.io.Serializable
import java.util.Date

@JsonIgnoreProperties(ignoreUnknown = true)
data class TimeLimits(
        val timeIntList:List<TimeLimitsInt>) :Serializable {

    /**
     * Returns true when at least one interval contains d. It checks every entry without stopping
     * early, and an empty list gives false.
     */
    fun getIsBetween(d:Date):Boolean
        {

            var z = false
            for( i in 0 until timeIntList.size ){
                if (timeIntList[i].getIsBetween(d))
                    z = true
            }
            return z

        }
    companion object
    {
        private var TIMELIMITS_DATA:String = "TIMELIMITS_DATA"
        // Parse failures print a stack trace and yield null, so callers must handle a null result.
        fun readUniversalInternal(in_:MapDataWrapper,j:String):TimeLimits?
        {
            var tl:TimeLimits?

            try {
                val mapper = ObjectMapper()
                mapper.registerModule(KotlinModule())
                tl = mapper.readValue(
                        in_.getString(TIMELIMITS_DATA+"_"+j, ""),
                        TimeLimits::class.java
                )
            }
            catch (e:Exception)
            {
                e.printStackTrace()
                tl = null
            }
            return tl
        }
        fun writeUniversalInternal(out_:MapDataWrapper,j:String,tl:TimeLimits?)
        {
            // Null limits write nothing; serialization errors are printed and the key is not
            // written.
            if (tl!==null) {
                try {
                    val mapper = ObjectMapper()
                    mapper.registerModule(KotlinModule())
                    out_.putString(TIMELIMITS_DATA+"_"+j, mapper.writeValueAsString(tl))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
