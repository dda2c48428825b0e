/*
 * Decodes a request for an order index and a wait time from a keyed map, and toString prints both
 * values.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

class PacketTakeFreeOrderRequest(orderIdx: Int, waitTime: Byte) :
    AbstractPacketTakeOrder(orderIdx, waitTime) {

    override fun toString(): String {
        return "PacketTakeFreeOrderRequest [orderIdx=$orderIdx, waitTime=$waitTime" + "]"
    }

    companion object {
        @Throws(IOException::class)
        fun of(`in`: DataInputStream): PacketTakeFreeOrderRequest {
            val content = getMapDataWrapper(`in`)
            // An absent "o" gives -1 and an absent "w" gives 0. The wait Int is narrowed to a
            // Byte, so 300 becomes 44.
            return PacketTakeFreeOrderRequest(
                content.getInt("o", -1),
                content.getInt("w", 0).toByte()
            )
        }
    }
}
