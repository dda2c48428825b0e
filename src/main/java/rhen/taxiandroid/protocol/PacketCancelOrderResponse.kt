/*
 * Holds the success flag and message returned for a cancel request, built from the map read off
 * the stream.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

class PacketCancelOrderResponse
    (isSuccessful : Boolean, message : String)
    : AbstractPacketSimpleResponse(isSuccessful, message) {

    override fun toString(): String {
        return "PacketCancelOrderResponse [message=$message, successful=$isSuccessful]"
    }

    companion object {

        /**
         * Reads the flag from key "s", which is true only for "1", and the message from key "m".
         * Absent keys give false and a fixed error text.
         */
        @Throws(IOException::class)
        fun of(in_: DataInputStream): PacketCancelOrderResponse {
            val m = getMapDataWrapper(in_)
            return PacketCancelOrderResponse(
                    m.getBool(
                        "s", false
                    ),
                    m.getString(
                        "m", "APSR Ошибка"
                    )
            )
        }
    }
}
