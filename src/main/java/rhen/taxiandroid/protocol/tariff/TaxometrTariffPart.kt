/*
 * Holds a tariff's index, name and both rounding amounts, without conditions or GPS grid.
 */
package rhen.taxiandroid.protocol.tariff

import java.math.BigDecimal

data class TaxometrTariffPart(val idx: Int, val name: String, val baseRound: BigDecimal, val finishRound: BigDecimal)
