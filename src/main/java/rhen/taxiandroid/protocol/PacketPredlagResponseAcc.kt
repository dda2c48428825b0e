/*
 * Success-and-message reply read from a universal packet: of() maps key "s" to isSuccessful and
 * key "m" to message.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream

class PacketPredlagResponseAcc(isSuccessful: Boolean, message: String) :
    AbstractPacketSimpleResponse(isSuccessful, message) {

    override fun toString(): String {
        return "PacketPredlagResponseAcc [message=" + message + ", successful=" + isSuccessful + "]"
    }

    companion object {
        fun of(in_: DataInputStream): PacketPredlagResponseAcc {
            val mapDataWrapper = AbstractPacketUniversal.getMapDataWrapper(in_)
            // An absent "s" reads as false and an absent "m" as a fixed default message, so an
            // incomplete map is reported as a failure.
            val isSuccessful = mapDataWrapper.getBool("s", false)
            val message = mapDataWrapper.getString("m", "APSR Ошибка")
            return PacketPredlagResponseAcc(isSuccessful, message)
        }
    }
}
