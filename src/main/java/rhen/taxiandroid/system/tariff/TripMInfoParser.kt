/*
 * Parses a string of TripMInfo entries into a Vector. Entries are separated by ':' and fields by
 * ';', with field 6 a nested Tarificator string. Fields 0 to 6 and field 9 are required. The start
 * and stop dates and fields 10 to 13 each fall back to a default on their own. An error in a
 * required field stops all parsing but keeps the entries already added.
 */
package rhen.taxiandroid.system.tariff

import java.math.BigDecimal
import java.util.Calendar
import java.util.Date
import java.util.Vector
import rhen.taxiandroid.protocol.PacketPrefsCommon
import rhen.taxiandroid.protocol.Tarificator
import rhen.taxiandroid.protocol.TripMInfo

object TripMInfoParser {
    fun parse(paramString: String): Vector<TripMInfo> {
        val result = Vector<TripMInfo>()
        try {
            var metkaindex: Int
            var countstr: BigDecimal
            var waitingtimeM: Double
            var distance: Double
            var speedzad: Long
            var speedperiod: Long
            var metka1: Tarificator
            val sToken = PacketPrefsCommon.split(paramString, ":")
            // Checked after the split, so inputs of length 0 or 1 return an empty Vector.
            if (paramString.length <= 1) return result
            for (aSToken in sToken) {
                val sToken1 = PacketPrefsCommon.split(aSToken, ";")
                metkaindex = Integer.parseInt(sToken1[0])
                countstr = BigDecimal(sToken1[1])
                waitingtimeM = java.lang.Double.parseDouble(sToken1[2])
                distance = java.lang.Double.parseDouble(sToken1[3])
                speedzad = java.lang.Long.parseLong(sToken1[4])
                speedperiod = java.lang.Long.parseLong(sToken1[5])
                metka1 = TarificatorParser.parse(sToken1[6])
                // Both dates default to the moment of parsing, so a missing or bad date becomes
                // the current time.
                val currDate: Date = Calendar.getInstance().time
                var startTime: Date = currDate
                var stopTime: Date = currDate
                try {
                    startTime = PacketPrefsCommon.stringToDate(sToken1[7])
                } catch (ignored: Exception) {
                }

                try {
                    stopTime = PacketPrefsCommon.stringToDate(sToken1[8])
                } catch (ignored: Exception) {
                }

                // Field 9 has no catch, so a missing or non-numeric value ends the whole parse and
                // drops this entry and every later one.
                val waitingtimeIR = sToken1[9].toLong()
                // When their field is absent or malformed, colR defaults to -1, percent to 1 and
                // autoPrihod to 0.
                var colR: Int
                try {
                    colR = Integer.parseInt(sToken1[10])
                } catch (e: Exception) {
                    colR = -1
                }

                var percent: Int
                try {
                    percent = Integer.parseInt(sToken1[11])
                } catch (e: Exception) {
                    percent = 1
                }

                var autoPrihod: Int
                try {
                    autoPrihod = Integer.parseInt(sToken1[12])
                } catch (e: Exception) {
                    autoPrihod = 0
                }

                var altr: Long
                try {
                    // Parsed as Int and then widened, so a value outside Int range such as
                    // 3000000000 fails and becomes 0, even though altr is a Long.
                    altr = sToken1[13].toInt().toLong()
                } catch (e: Exception) {
                    altr = 0
                }

                // The last argument is always 0 and never comes from the input.
                val MInfo = TripMInfo(metkaindex, countstr, waitingtimeM, distance, speedzad, speedperiod, metka1, startTime,
                    stopTime, waitingtimeIR, colR, percent, autoPrihod, altr, 0)
                // Entries keep the order they have in the input.
                result.addElement(MInfo)
            }
        } catch (e: Exception) {
        }

        return result
    }
}
