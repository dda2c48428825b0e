/*
 * The server's answer to taking a reserved order: a success flag and a message.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

class PacketTakeReservOrderResponse(isSuccessful: Boolean, message: String) :
    AbstractPacketSimpleResponse(isSuccessful, message) {

    override fun toString(): String {
        return "PacketTakeReservOrderResponse [message=$message, successful=$isSuccessful]"
    }

    companion object {
        @Throws(IOException::class)
        fun of(`in`: DataInputStream): PacketTakeReservOrderResponse {
            val content = getMapDataWrapper(`in`)
            // Missing keys read as a failure carrying the default error text.
            return PacketTakeReservOrderResponse(content.getBool("s", false), content.getString("m", "APSR Ошибка"))
        }
    }
}
