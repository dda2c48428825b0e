package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

/**
 * Carries no fields, so any instance is the same as any other.
 */
class PacketListHistoryMessageRequest : AbstractPacketUniversal() {
    companion object {
        @Throws(IOException::class)
        fun of(`in`: DataInputStream): PacketListHistoryMessageRequest {
            // the request has no fields, but its data block still has to be consumed
            AbstractPacketUniversal.getMapDataWrapper(`in`)
            // The parsed block is dropped; nothing in it is used.
            return PacketListHistoryMessageRequest()
        }
    }

    override fun toString(): String {
        return "PacketListHistoryMessageRequest []"
    }
}
