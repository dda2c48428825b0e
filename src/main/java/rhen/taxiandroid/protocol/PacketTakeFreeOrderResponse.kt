/*
 * Parses a success flag and a message from a keyed map read off a stream into a simple response,
 * and toString shows both.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

class PacketTakeFreeOrderResponse(isSuccessful: Boolean, message: String) :
    AbstractPacketSimpleResponse(isSuccessful, message) {

    override fun toString(): String {
        return "PacketTakeFreeOrderResponse [message=$message, successful=$isSuccessful" + "]"
    }

    companion object {
        @Throws(IOException::class)
        fun of(`in`: DataInputStream): PacketTakeFreeOrderResponse {
            val content = getMapDataWrapper(`in`)
            // An absent "s" reads as failure and an absent "m" as a fixed error text, so an empty
            // map decodes as unsuccessful.
            return PacketTakeFreeOrderResponse(
                content.getBool("s", false),
                content.getString("m", "APSR Ошибка")
            )
        }
    }
}
