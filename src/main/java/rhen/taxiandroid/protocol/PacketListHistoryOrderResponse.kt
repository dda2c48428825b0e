/*
 * Decodes the order-history response. It reads the keyed data block, then reads "countOrd" order
 * records at indices 0 upward and passes them to the base class.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

class PacketListHistoryOrderResponse(orders: List<OrderRecord> = ArrayList()) :
    AbstractPacketListOrders(orders) {
    companion object {
        @Throws(IOException::class)
        fun of(`in`: DataInputStream): PacketListHistoryOrderResponse {
            val dataWrapper = AbstractPacketUniversal.getMapDataWrapper(`in`)
            // An absent count defaults to 0, so the response then carries no orders.
            val countOrd: Int = dataWrapper.getInt("countOrd", 0)
            val orders = ArrayList<OrderRecord>()
            for (i in 0 until countOrd) {
                orders.add(OrderRecord.read(dataWrapper, i))
            }
            return PacketListHistoryOrderResponse(orders)
        }
    }

    override fun toString(): String {
        return "PacketListHistoryOrderResponse [orders=$orders]"
    }
}
