/*
 * Decodes a free-orders request from a keyed data block into a packet, taking the id from the key
 * "sid" and passing it to the base class.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

class PacketListFreeOrdersRequest(stoyanId: Int) : AbstractPacketForStoyanRequest(stoyanId) {
    companion object {
        @Throws(IOException::class)
        fun of(`in`: DataInputStream): PacketListFreeOrdersRequest {
            val dataWrapper = AbstractPacketUniversal.getMapDataWrapper(`in`)
            // A block without "sid" gives -1 rather than failing.
            val stoyanId = dataWrapper.getInt("sid", -1)
            return PacketListFreeOrdersRequest(stoyanId)
        }
    }

    override fun toString(): String {
        return "PacketListFreeOrdersRequest [stoyanId=$stoyanId]"
    }
}
