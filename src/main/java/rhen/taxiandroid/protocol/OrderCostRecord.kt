package rhen.taxiandroid.protocol

import java.math.BigDecimal

data class OrderCostRecord(val cost: BigDecimal = BigDecimal.ZERO, val orderCostType: OrderCostType = OrderCostType.UNKNOWN) {
    companion object {
        // Keys carry the order index like the other OrderRecord keys; an unknown type name reads as UNKNOWN.
        fun write(content: MapDataWrapper, index: Int, rec: OrderCostRecord) {
            content.putBigDecimal("orderCost" + index, rec.cost)
            content.putString("orderCostType" + index, rec.orderCostType.name)
        }

        fun read(content: MapDataWrapper, index: Int): OrderCostRecord {
            val type = OrderCostType.values().firstOrNull { it.name == content.getString("orderCostType" + index, "") }
            return OrderCostRecord(content.getBigDecimal("orderCost" + index, BigDecimal.ZERO), type ?: OrderCostType.UNKNOWN)
        }
    }
}
