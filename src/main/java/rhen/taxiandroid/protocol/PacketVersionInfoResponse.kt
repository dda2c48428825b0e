/*
 * Version-check response read from a keyed map: of takes the success flag from key "s" and the
 * message from key "m", and passes both to the simple-response base constructor.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

/**
 * Version check response
 */
class PacketVersionInfoResponse
    : AbstractPacketSimpleResponse {

    constructor(isSuccessful: Boolean, message: String) : super(isSuccessful, message)

    override fun toString(): String {
        return "PacketVersionInfoResponse [message=$message, successful=$isSuccessful]"
    }

    companion object {
        @Throws(IOException::class)
        fun of(in_: DataInputStream): PacketVersionInfoResponse {
            with(AbstractPacketUniversal.getMapDataWrapper(in_)) {
                return PacketVersionInfoResponse(
                    getBool("s", false),
                    getString("m", "APSR Ошибка")
                )
            }
        }
    }
}
