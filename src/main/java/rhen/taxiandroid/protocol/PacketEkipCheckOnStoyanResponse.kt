/*
 * Decodes the reply to a stoyan check request, a success flag plus message, from a stream map into
 * the simple-response base.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

class PacketEkipCheckOnStoyanResponse(isSuccessful: Boolean, message: String) : AbstractPacketSimpleResponse(isSuccessful, message) {

    override fun toString(): String {
        return "PacketEkipCheckOnStoyanResponse [message=$message, successful=$isSuccessful]"
    }

    companion object {
        @Throws(IOException::class)
        fun of(in_: DataInputStream): PacketEkipCheckOnStoyanResponse {
            val wrapper = getMapDataWrapper(in_)
            // A reply missing "s" counts as unsuccessful, and one missing "m" gets the fixed
            // fallback message.
            return PacketEkipCheckOnStoyanResponse(wrapper.getBool("s", false),
                wrapper.getString("m", "APSR Ошибка"))
        }
    }
}
