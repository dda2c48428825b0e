/*
 * Decodes the reply to a reserved-order confirmation, a success flag and a message, from a stream
 * map into the simple-response base.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

class PacketConfirmReservOrderResponse(isSuccessful: Boolean, message: String) : AbstractPacketSimpleResponse(isSuccessful, message) {

    override fun toString(): String {
        return "PacketConfirmReservOrderResponse [message=$message, successful=$isSuccessful]"
    }

    companion object {
        @Throws(IOException::class)
        fun of(in_: DataInputStream): PacketConfirmReservOrderResponse {
            val wrapper = getMapDataWrapper(in_)
            // An absent "s" key means failure, and an absent "m" key gives the fixed fallback
            // message.
            return PacketConfirmReservOrderResponse(wrapper.getBool("s", false),
                wrapper.getString("m", "APSR Ошибка"))
        }
    }
}
