/*
 * Login reply in the keyed map format, with the same three fields as PacketLoginOLDResponse;
 * writeUniversalInternal stores them under named keys and of reads them back by key.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream

data class PacketLoginResponse(val isClosedSmena: Boolean,
                               val isSuccessful: Boolean,
                               val message: String) : AbstractPacketUniversal() {

    override fun writeUniversalInternal(out_: MapDataWrapper) {
        out_.putBool(CLOSED_SMENA, isClosedSmena)
        out_.putBool(SUCCESSFUL, isSuccessful)
        out_.putString(MESSAGE, message)
    }

    companion object {

        private val CLOSED_SMENA = "closedSmena"
        private val SUCCESSFUL = "successful"
        private val MESSAGE = "message"

        fun of(in_: DataInputStream): PacketLoginResponse {
            val wrapper = getMapDataWrapper(in_)
            // Missing keys default to false, false and an empty message, so an incomplete reply
            // decodes as unsuccessful with isClosedSmena false.
            val closedSmena = wrapper.getBool(CLOSED_SMENA, false)
            val successful = wrapper.getBool(SUCCESSFUL, false)
            val message = wrapper.getString(MESSAGE, "")
            return PacketLoginResponse(closedSmena, successful, message)
        }
    }


}
