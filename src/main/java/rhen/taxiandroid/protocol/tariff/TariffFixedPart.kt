package rhen.taxiandroid.protocol.tariff

import java.math.BigDecimal

import rhen.taxiandroid.protocol.GpsTariffGrid
import rhen.taxiandroid.protocol.TariffCond

/**
 * Фиксированная часть тарифа. Зависит от настроек тарифа.
 * Можно расчитать заранее, при выборе тарифа.
 */
data class TariffFixedPart(
        val tariffcondList: List<TariffCond>,
        val gpsTariffGrid: GpsTariffGrid,
        val rayonTariffGrid: Map<String, BigDecimal>
)
