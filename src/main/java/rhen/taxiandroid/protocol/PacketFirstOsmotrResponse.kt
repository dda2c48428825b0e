/*
 * Builds a simple success-and-message response from a stream, with of reading the map through
 * getMapDataWrapper and taking key s as the flag and key m as the text.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream

class PacketFirstOsmotrResponse(isSuccessful: Boolean, message: String)
    : AbstractPacketSimpleResponse(isSuccessful, message) {


    override fun toString(): String {
        return "PacketFirstOsmotrResponse [message=" + message + ", successful=" + isSuccessful + "]";
    }

    companion object {

        fun of(in_: DataInputStream): PacketFirstOsmotrResponse {
            val mapDataWrapper = AbstractPacketUniversal.getMapDataWrapper(in_);
            // A missing s counts as failure and a missing m falls back to a fixed error text, so
            // an empty map decodes as an unsuccessful response.
            val isSuccessful = mapDataWrapper.getBool("s", false);
            val message = mapDataWrapper.getString("m", "APSR Ошибка");
            return PacketFirstOsmotrResponse(isSuccessful, message);
        }
    }
}
