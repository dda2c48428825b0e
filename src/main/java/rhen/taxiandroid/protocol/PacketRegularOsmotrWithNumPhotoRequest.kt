/*
 * Sends a string buffer tagged with a photo number and a packet number as three map entries.
 * writeUniversalInternal and of() use the same three key constants, so both sides must agree on
 * them.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream

data class PacketRegularOsmotrWithNumPhotoRequest(val numPhoto: Int,
                                             val numberPacket : Int, //номер пакета
                                             val bufferBase64: String
) :
    AbstractPacketUniversal() {

    override fun writeUniversalInternal(out_: MapDataWrapper) {
        out_.putInt(NUMPHOTO, numPhoto)
        out_.putInt(NUMBERPACKET, numberPacket)
        out_.putString(BUFFER,bufferBase64)
    }

    companion object {
        private var NUMPHOTO = "numphoto"
        private  var NUMBERPACKET = "numberpacket"
        private  var BUFFER = "buffer"

        fun of(in_: DataInputStream): PacketRegularOsmotrWithNumPhotoRequest {
            val mapDataWrapper = AbstractPacketUniversal.getMapDataWrapper(in_)
            val numPhoto: Int = mapDataWrapper.getInt(NUMPHOTO, 0)
            val numberPacket: Int = mapDataWrapper.getInt(NUMBERPACKET, 0)
            // A missing buffer reads as an empty string and missing numbers as 0, so a malformed
            // map still builds an object here instead of failing.
            val buffer = mapDataWrapper.getString(BUFFER, "")

            return PacketRegularOsmotrWithNumPhotoRequest(numPhoto, numberPacket, buffer)
        }
    }
}
