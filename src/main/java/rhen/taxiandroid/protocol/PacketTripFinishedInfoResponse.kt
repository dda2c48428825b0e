/*
 * Response to the trip-finished request, read from the stream as a success flag under "s" and a
 * message under "m".
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream

class PacketTripFinishedInfoResponse(successful: Boolean, message: String) : AbstractPacketSimpleResponse(
    successful,
    message
) {

    override fun toString(): String =
        "PacketTripFinishedInfoResponse [message=" + message + ", successful=" + isSuccessful + "]"

    companion object {
        fun of(in_: DataInputStream): PacketTripFinishedInfoResponse {
            val mapDataWrapper = getMapDataWrapper(in_)
            val s = mapDataWrapper.getBool("s", false)
            // A missing key yields a failure with a fixed fallback message.
            val m = mapDataWrapper.getString("m", "APSR Ошибка")
            return PacketTripFinishedInfoResponse(s, m)
        }
    }
}
