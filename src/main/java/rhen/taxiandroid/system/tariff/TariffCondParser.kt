/*
 * Parses the tariff conditions string into a list of TariffCond. Records are separated by ':' and
 * fields within a record by ';'. Fields 0 to 4 are required and give the auto value, a
 * Tarificator, a label index and two coefficients. Fields 7 to 10 are optional, and each falls
 * back to null or a default on its own; nothing is read from fields 5 or 6.
 */
package rhen.taxiandroid.system.tariff

import rhen.taxiandroid.protocol.MapRayon
import rhen.taxiandroid.protocol.PacketPrefsCommon
import rhen.taxiandroid.protocol.TariffCond
import rhen.taxiandroid.protocol.Tarificator
import rhen.taxiandroid.protocol.TimeLimits

object TariffCondParser {
    fun parse(tariffcond: String): ArrayList<TariffCond> {
        val Tcond = ArrayList<TariffCond>()
        try {
            val Tcond1 = PacketPrefsCommon.split(tariffcond, ":")
            if (Tcond1.size <= 0) return Tcond
            // An empty input returns an empty list.
            if (tariffcond.equals(""))
                return Tcond
            var tarificator: Tarificator
            for (aTcond1 in Tcond1) {
                val Tcond2 = PacketPrefsCommon.split(aTcond1, ";")
                // A failure in any required field ends all parsing: the outer catch returns only
                // the conditions added so far, so this record and all later ones are dropped.
                val auto = Integer.parseInt(Tcond2[0])
                tarificator = TarificatorParser.parse(Tcond2[1])
                val labelIndex = Integer.parseInt(Tcond2[2])
                // Coefficients are parsed as Float and then widened, so an input of 1.1 arrives as
                // about 1.100000023841858.
                val postcoef = java.lang.Float.parseFloat(Tcond2[3]).toDouble()
                val precoef = java.lang.Float.parseFloat(Tcond2[4]).toDouble()
                var mTimeLimits: TimeLimits? = null
                try {
                    mTimeLimits = TimeLimitsParser.parse(Tcond2[7])
                } catch (ignored: Exception) {
                }

                var matrix: MapRayon? = null
                try {
                    // A missing field 8 leaves matrix null. A present but malformed one gives an
                    // empty MapRayon, because RayonParser catches its own errors.
                    matrix = RayonParser.parse(Tcond2[8])
                } catch (ignored: Exception) {
                }

                // typeOrder defaults to 1 and rayonAccordance to 0 when the field is absent or not
                // a number.
                var typeOrder = 1
                try {
                    typeOrder = Integer.parseInt(Tcond2[9])
                } catch (ignored: Exception) {
                }

                var rayonAccordance = 0
                try {
                    rayonAccordance = Integer.parseInt(Tcond2[10])
                } catch (ignored: Exception) {
                }

                val TariffingNew = TariffCond(auto, tarificator, labelIndex, postcoef, precoef, matrix, mTimeLimits, typeOrder
                    , rayonAccordance)
                Tcond.add(TariffingNew)
            }
        } catch (ignored: Exception) {
        }

        return Tcond
    }
}
