/*
 * Decodes a free-orders response. It reads one keyed data block, takes the order count from it,
 * and reads that many order records by index into the list handed to the base class.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

class PacketListFreeOrdersResponse(orders: List<OrderRecord> = ArrayList()) :
    AbstractPacketListOrders(orders) {
    companion object {
        @Throws(IOException::class)
        fun of(`in`: DataInputStream): PacketListFreeOrdersResponse {
            val dataWrapper = AbstractPacketUniversal.getMapDataWrapper(`in`)
            val countOrd: Int = dataWrapper.getInt("countOrd", 0)
            val orders = ArrayList<OrderRecord>()
            // If "countOrd" is missing or 0, the loop never runs and the packet holds an empty
            // list.
            for (i in 0 until countOrd) {
                orders.add(OrderRecord.read(dataWrapper, i))
            }
            return PacketListFreeOrdersResponse(orders)
        }
    }

    override fun toString(): String {
        return "PacketListFreeOrdersResponse [orders=$orders]"
    }
}
