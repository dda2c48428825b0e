/*
 * Decodes an order index and a wait time from a stream map into a request to confirm a reserved
 * order, built on the take-order base.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

class PacketConfirmReservOrderRequest(orderIdx: Int, waitTime: Byte) : AbstractPacketTakeOrder(orderIdx, waitTime) {

    override fun toString(): String {
        return "PacketConfirmReservOrderRequest [orderIdx=$orderIdx, waitTime=$waitTime]"
    }

    companion object {
        @Throws(IOException::class)
        fun of(in_: DataInputStream): PacketConfirmReservOrderRequest {
            val wrapper = getMapDataWrapper(in_)
            // A missing "o" key gives order index -1; "w" is read as an Int and narrowed with
            // toByte, so 300 becomes 44 and 200 becomes -56.
            return PacketConfirmReservOrderRequest(wrapper.getInt("o", -1),
                wrapper.getInt("w", 0).toByte())
        }
    }
}
