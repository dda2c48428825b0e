package rhen.taxiandroid.protocol.tariff

import java.math.BigDecimal

/**
 * Тариф на маршрут
 */
data class RouteTariff(
        /**
         * Тариф использующий для dynamic part
         */
        val taxTariff: TaxometrTariff,
        /**
         * таблица цен для зон
         */
        val rayonTariffGrid: Map<String, BigDecimal>
)
