/*
 * Parses a success flag and a message from a keyed map read off a stream into a simple response,
 * and toString lists both.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

class PacketTakeDelayPhotoosmotrResponse(isSuccessful: Boolean, message: String) :
    AbstractPacketSimpleResponse(isSuccessful, message) {

    override fun toString(): String {
        return "PacketTakeDelayPhotoosmotrResponse [message=$message, successful=$isSuccessful" + "]"
    }

    companion object {
        @Throws(IOException::class)
        fun of(`in`: DataInputStream): PacketTakeDelayPhotoosmotrResponse {
            val content = getMapDataWrapper(`in`)
            // A missing "s" means failure and a missing "m" gives a fixed error text, so an empty
            // map yields an unsuccessful response.
            return PacketTakeDelayPhotoosmotrResponse(
                content.getBool("s", false),
                content.getString("m", "APSR Ошибка")
            )
        }
    }
}
