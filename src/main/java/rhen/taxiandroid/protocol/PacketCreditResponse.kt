/*
 * Decodes a success flag and message from a stream map into the response to a credit request.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

class PacketCreditResponse(isSuccessful: Boolean, message: String) : AbstractPacketSimpleResponse(isSuccessful, message) {

    override fun toString(): String {
        return "PacketCreditResponse [message=$message, successful=$isSuccessful]"
    }

    companion object {
        @Throws(IOException::class)
        fun of(in_: DataInputStream): PacketCreditResponse {
            val wrapper = getMapDataWrapper(in_)
            // Missing keys produce a failed response carrying the fixed fallback message.
            return PacketCreditResponse(wrapper.getBool("s", false),
                wrapper.getString("m", "APSR Ошибка"))
        }
    }
}
