package rhen.taxiandroid.protocol.tariff

import java.math.BigDecimal

/**
 * Тариф заказа
 */
data class OrderTariff(
        /**
         * ID Тарифа
         */
        val idx: Int,
        /**
         * Наименование тарифа
         */
        val name: String,
        /**
         * Сумма для округления во время и начале поездки
         */
        val baseRound: BigDecimal,
        /**
         * Сумма для округления в конце поездки
         */
        val finishRound: BigDecimal,
        /**
         * Активная часть тарифа. Чосчитывается исходя из маршрута.
         */
        val dynamicPart: TariffDynamicPart,
        /**
         * Заранее известная часть тарифа, можно рассчитать при выборе тарифа
         */
        val fixedPart: TariffFixedPart,
        val notCalcWithOutGps: Boolean
) {
    /**
     * Заказ не зависит от маршрута?
     */
    fun onlyFixed(): Boolean = dynamicPart.gpsTariffGrid.tariffingMatrix.isEmpty()
            && dynamicPart.tariffcondList.isEmpty()
}
