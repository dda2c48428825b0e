package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

/**
 * Carries no fields; of only has to consume its data block.
 */
class PacketListReservationOrderRequest : AbstractPacketUniversal() {
    companion object {
        @Throws(IOException::class)
        fun of(`in`: DataInputStream): PacketListReservationOrderRequest {
            // the request has no fields, but its data block still has to be consumed
            AbstractPacketUniversal.getMapDataWrapper(`in`)
            // The parsed block is discarded; nothing is taken from it.
            return PacketListReservationOrderRequest()
        }
    }

    override fun toString(): String {
        return "PacketListReservationOrderRequest []"
    }
}
