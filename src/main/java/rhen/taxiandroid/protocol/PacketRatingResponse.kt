/*
 * Success-and-message reply read from keys "s" and "m", with the defaults false and a fixed error
 * message when a key is absent.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream

class PacketRatingResponse(isSuccessful: Boolean, message: String) :
    AbstractPacketSimpleResponse(isSuccessful, message) {

    /**
     * Reports only the class name and leaves out isSuccessful and message.
     */
    override fun toString(): String {
        return "PacketRatingResponse"
    }

    companion object {
        fun of(in_: DataInputStream): PacketRatingResponse {
            val mapDataWrapper = AbstractPacketUniversal.getMapDataWrapper(in_)
            val isSuccessful = mapDataWrapper.getBool("s", false)
            val message = mapDataWrapper.getString("m", "APSR Ошибка")
            return PacketRatingResponse(isSuccessful, message)
        }
    }
}
