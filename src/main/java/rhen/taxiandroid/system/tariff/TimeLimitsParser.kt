/*
 * Parses time windows for tariff indexes into TimeLimits. Entries are separated by '*', and each
 * holds an index, a start and a stop as '|'-separated fields; the dates are converted by
 * PacketPrefsCommon.stringToDate. Any failure gives an empty TimeLimits, never a partial list.
 */
package rhen.taxiandroid.system.tariff

import rhen.taxiandroid.protocol.PacketPrefsCommon
import rhen.taxiandroid.protocol.TimeLimits
import rhen.taxiandroid.protocol.TimeLimitsInt

internal object TimeLimitsParser {

  fun parse(tl: String): TimeLimits {
    var result = TimeLimits(ArrayList())
    try {
      val Tmatrix = PacketPrefsCommon.split(tl, "*")
      // Inputs of length 0 or 1 return the empty result.
      if (tl.length > 1) {
        val items = ArrayList<TimeLimitsInt>()
        for (aTmatrix in Tmatrix) {
          val item = PacketPrefsCommon.split(aTmatrix, "|")
          val tarindex = Integer.parseInt(item[0])
          val start = PacketPrefsCommon.stringToDate(item[1])
          val stop = PacketPrefsCommon.stringToDate(item[2])
          val element = TimeLimitsInt(tarindex, start, stop)
          items.add(element)
        }
        result = TimeLimits(items)
      }
    } catch (_: Exception) {
    }

    return result
  }
}
