package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

/**
 * Decodes a success flag and a message from a keyed map into a simple response, and toString shows
 * both.
 */
class PacketReservOrderCanselResponse(isSuccessful: Boolean, message: String) :
    AbstractPacketSimpleResponse(isSuccessful, message) {
    override fun toString(): String {
        return "PacketReservOrderCanselResponse [message=$message, successful=$isSuccessful" + "]"
    }
    companion object {
        @Throws(IOException::class)
        fun of(`in`: DataInputStream): PacketReservOrderCanselResponse {
            val content = getMapDataWrapper(`in`)
            // An absent "s" reads as failure and an absent "m" as a fixed error text, so an empty
            // map decodes as an unsuccessful response.
            return PacketReservOrderCanselResponse(content.getBool("s", false), content.getString("m", "APSR Ошибка"))
        }
    }
}
