/*
 * Decodes a success flag and a message from the "s" and "m" keys into a simple response whose
 * toString shows both.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream

class PacketClientStateAddInfoCreditResponse(
    isSuccessful: Boolean,
    message: String
) : AbstractPacketSimpleResponse(isSuccessful, message) {
    override fun toString(): String {
        return "PacketClientStateAddInfoCreditResponse [message=" + message + ", successful=" + isSuccessful + "]"
    }

    companion object {
        fun of(in_: DataInputStream): PacketClientStateAddInfoCreditResponse {
            val mapDataWrapper = getMapDataWrapper(in_)
            val bool = mapDataWrapper.getBool("s", false)
            // Without an "m" entry this fixed fallback text is used, and without "s" the flag is
            // false, so an empty map reads as a failed response.
            val string = mapDataWrapper.getString("m", "APSR \u041e\u0448\u0438\u0431\u043a\u0430")
            return PacketClientStateAddInfoCreditResponse(bool, string)
        }
    }
}
