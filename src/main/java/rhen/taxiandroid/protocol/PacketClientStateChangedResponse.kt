/*
 * Decodes a success flag and message from a stream map into a simple response whose fields live in
 * the simple-response base.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

class PacketClientStateChangedResponse(isSuccessful: Boolean, message: String) : AbstractPacketSimpleResponse(isSuccessful, message) {

    override fun toString(): String {
        return "PacketClientStateChangedResponse [message=$message, successful=$isSuccessful]"
    }

    companion object {
        @Throws(IOException::class)
        fun of(in_: DataInputStream): PacketClientStateChangedResponse {
            val wrapper = getMapDataWrapper(in_)
            // A missing "s" key reads as failure and a missing "m" key yields the fixed fallback
            // text.
            return PacketClientStateChangedResponse(wrapper.getBool("s", false),
                wrapper.getString("m", "APSR Ошибка"))
        }
    }
}
