package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

/**
 * Carries no fields; every instance is equal in content.
 */
class PacketListHistoryOrderRequest : AbstractPacketUniversal() {
    companion object {
        @Throws(IOException::class)
        fun of(`in`: DataInputStream): PacketListHistoryOrderRequest {
            // the request has no fields, but its data block still has to be consumed
            AbstractPacketUniversal.getMapDataWrapper(`in`)
            // The parsed block is discarded because the request has nothing to fill.
            return PacketListHistoryOrderRequest()
        }
    }

    override fun toString(): String {
        return "PacketListHistoryOrderRequest []"
    }
}
