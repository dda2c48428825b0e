/*
 * Decodes a request for an order index and a wait time from a keyed map read off a stream. Both
 * values are held by AbstractPacketTakeOrder, and toString prints only the order index.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

class PacketReservOrderCanselRequest(orderIdx: Int, waitTime: Byte) :
    AbstractPacketTakeOrder(orderIdx, waitTime) {
    companion object {
        @Throws(IOException::class)
        fun of(`in`: DataInputStream): PacketReservOrderCanselRequest {
            val content = getMapDataWrapper(`in`)
            // An absent "o" gives order index -1 and an absent "w" gives 0. The Int wait time is
            // narrowed to a Byte, which keeps only its low 8 bits, so 300 becomes 44.
            return PacketReservOrderCanselRequest(
                content.getInt("o", -1),
                content.getInt("w", 0).toByte()
            )
        }
    }
    override fun toString(): String {
        return "PacketReservOrderCanselRequest [orderIdx=$orderIdx" + "]"
    }
}
