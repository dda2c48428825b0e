/*
 * Decodes the reservation-order response from one keyed data block. It takes an order count under
 * "countOrd" and reads one order record per index, from 0 up to that count.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

class PacketListReservationOrderResponse(orders: List<OrderRecord> = ArrayList()) :
    AbstractPacketListOrders(orders) {
    companion object {
        @Throws(IOException::class)
        fun of(`in`: DataInputStream): PacketListReservationOrderResponse {
            val dataWrapper = AbstractPacketUniversal.getMapDataWrapper(`in`)
            // When the key is missing, the count is 0 and the list stays empty.
            val countOrd: Int = dataWrapper.getInt("countOrd", 0)
            val orders = ArrayList<OrderRecord>()
            for (i in 0 until countOrd) {
                orders.add(OrderRecord.read(dataWrapper, i))
            }
            return PacketListReservationOrderResponse(orders)
        }
    }

    override fun toString(): String {
        return "PacketListReservationOrderResponse [orders=$orders]"
    }
}
