package rhen.taxiandroid.protocol

/**
 * sign is put before the formatted cost of an APPROXIMATE order.
 */
enum class OrderCostType(val sign: String) {
    UNKNOWN(""), APPROXIMATE("~"), FIXED("")
}
