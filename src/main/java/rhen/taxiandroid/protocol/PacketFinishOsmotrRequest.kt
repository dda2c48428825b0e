/*
 * Carries one photo length as a request packet: writeUniversalInternal stores it under the key
 * lenPhoto, and of reads it back, giving 0 when the key is absent.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream

data class PacketFinishOsmotrRequest(val lenPhoto: Int) : AbstractPacketUniversal() {



    @Override
    override fun writeUniversalInternal(out_: MapDataWrapper) {
        out_.putInt("lenPhoto", lenPhoto);
    }

    companion object {

        fun of(in_: DataInputStream): PacketFinishOsmotrRequest {
            var lenPhoto = getMapDataWrapper(in_).getInt("lenPhoto", 0);
            return PacketFinishOsmotrRequest(lenPhoto);
        }
    }
}
