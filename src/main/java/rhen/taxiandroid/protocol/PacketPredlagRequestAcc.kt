/*
 * Carries no fields. of() still calls getMapDataWrapper so the packet's map is read off the
 * stream, then discards the result.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream

class PacketPredlagRequestAcc : AbstractPacketUniversal() {
    override fun toString():String {
        return "PacketPredlagRequestAcc []"
    }

    companion object {
        fun of(in_: DataInputStream): PacketPredlagRequestAcc {
            AbstractPacketUniversal.getMapDataWrapper(in_)
            return PacketPredlagRequestAcc()
        }
    }
}
