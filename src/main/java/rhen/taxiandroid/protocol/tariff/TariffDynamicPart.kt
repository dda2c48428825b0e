package rhen.taxiandroid.protocol.tariff

import rhen.taxiandroid.protocol.GpsTariffGrid
import rhen.taxiandroid.protocol.TariffCond

/**
 * Динамическая часть тарифа. Зависит от маршрута.
 */
data class TariffDynamicPart(
        val tariffcondList: List<TariffCond>,
        val gpsTariffGrid: GpsTariffGrid
)
