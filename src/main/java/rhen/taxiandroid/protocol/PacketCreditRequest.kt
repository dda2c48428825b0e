package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

class PacketCreditRequest : AbstractPacketUniversal() {

    /**
     * Nothing is written, so this packet's map is always empty.
     */
    override fun writeUniversalInternal(out_: MapDataWrapper) {
    }

    override fun toString(): String {
        return "PacketCreditRequest"
    }

    companion object {
        @Throws(IOException::class)
        fun of(in_: DataInputStream): PacketCreditRequest {
            // the packet carries no data, but its map still has to be read from the stream
            getMapDataWrapper(in_)
            return PacketCreditRequest()
        }
    }
}
