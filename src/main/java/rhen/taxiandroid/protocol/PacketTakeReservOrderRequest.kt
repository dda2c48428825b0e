/*
 * Decodes a request for an order index and a wait time from a keyed map read off a stream, and
 * toString prints only the order index.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

class PacketTakeReservOrderRequest(orderIdx: Int, waitTime: Byte) :
    AbstractPacketTakeOrder(orderIdx, waitTime) {
    companion object {
        @Throws(IOException::class)
        fun of(`in`: DataInputStream): PacketTakeReservOrderRequest {
            val content = getMapDataWrapper(`in`)
            // An absent "o" gives -1 and an absent "w" gives 0. The Int wait time is narrowed to a
            // Byte, keeping the low 8 bits, so 300 becomes 44.
            return PacketTakeReservOrderRequest(
                content.getInt("o", -1),
                 content.getInt("w", 0).toByte()
            )
        }
    }
    override fun toString(): String {
        return "PacketTakeReservOrderRequest [orderIdx=$orderIdx" + "]"
    }
}
