/*
 * Builds a simple success-and-message response from a stream, with of reading the map and taking
 * key s as the flag and key m as the text.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream

class PacketLateResponse(isSuccessful: Boolean, message: String)
    : AbstractPacketSimpleResponse(isSuccessful, message) {


    override fun toString(): String {
        return "PacketLateResponse [message=" + message + ", successful=" + isSuccessful + "]";
    }

    companion object {

        fun of(in_: DataInputStream): PacketLateResponse {
            val mapDataWrapper = AbstractPacketUniversal.getMapDataWrapper(in_);
            // A missing s counts as failure and a missing m falls back to a fixed error text.
            val isSuccessful = mapDataWrapper.getBool("s", false);
            val message = mapDataWrapper.getString("m", "APSR Ошибка");
            return PacketLateResponse(isSuccessful, message);
        }
    }
}
