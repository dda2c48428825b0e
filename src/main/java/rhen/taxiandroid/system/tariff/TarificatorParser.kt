/*
 * Builds a Tarificator from a '^'-separated string of label and cost fields. The two text fields
 * are decoded from hex through TariffParser.decodeHex. Field 8 is never read, and the constructor
 * gets fixed values for the arguments that do not come from the input.
 */
package rhen.taxiandroid.system.tariff

import java.math.BigDecimal
import rhen.taxiandroid.protocol.PacketPrefsCommon
import rhen.taxiandroid.protocol.Tarificator

internal object TarificatorParser {
    // Fields are read in order; after the first one that fails, the rest keep their defaults.
    fun parse(Treg: String): Tarificator
    {
        // These are the values kept for any field not reached: zero amounts, empty texts, metka -1
        // and doming 0.
        var useragentUp = ""
        var doming = 0
        var metka = -1
        var metkaname = ""
        var fix = BigDecimal.ZERO
        var costIdle = BigDecimal.ZERO
        var costPosad = BigDecimal.ZERO
        var minCost = BigDecimal.ZERO
        var ratio = BigDecimal.ZERO
        var minSpeed = BigDecimal.ZERO
        var costChangeRoute = BigDecimal.ZERO
        var timeMoveCost = BigDecimal.ZERO


        try {
            val Treg1 = PacketPrefsCommon.split(Treg, "^")
            // For an input starting "3^414243^50", metka is 3, metkaname is "ABC" and fix is 50.
            metka = Integer.parseInt(Treg1[0])
            metkaname = TariffParser.decodeHex(Treg1[1])
            fix = BigDecimal(Treg1[2])
            costIdle = BigDecimal(Treg1[3])
            costPosad = BigDecimal(Treg1[4])
            minCost = BigDecimal(Treg1[5])
            ratio = BigDecimal(Treg1[6])
            minSpeed = BigDecimal(Treg1[7])
            doming = Integer.parseInt(Treg1[9])
            useragentUp = TariffParser.decodeHex(Treg1[10])
            costChangeRoute = BigDecimal(Treg1[11])
            timeMoveCost = BigDecimal(Treg1[12])
        } catch (ignored: Exception) {
        }


        // The BigDecimal.ONE, the 0 and the final BigDecimal.ZERO are constants here and never
        // come from the input.
        return Tarificator(metka, metkaname, fix, costIdle, costPosad, minCost, ratio, minSpeed, doming, useragentUp, BigDecimal.ONE,
            costChangeRoute, timeMoveCost, 0, BigDecimal.ZERO)
    }


}
