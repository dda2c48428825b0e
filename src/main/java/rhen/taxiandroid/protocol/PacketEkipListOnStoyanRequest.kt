/*
 * Reads a request for the ekip list on one stoyan: the stream's map is parsed and its "sid" entry
 * becomes the stoyanId passed to the parent class.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

class PacketEkipListOnStoyanRequest(stoyanId: Int) : AbstractPacketForStoyanRequest(stoyanId) {
    companion object {
        @Throws(IOException::class)
        fun of(in_: DataInputStream): PacketEkipListOnStoyanRequest {
            val mapDataWrapper = getMapDataWrapper(in_)
            // -1 is passed as the fallback for a missing "sid".
            val sid = mapDataWrapper.getInt("sid", -1)
            return PacketEkipListOnStoyanRequest(sid)
        }
    }

    override fun toString(): String {
        return "PacketEkipListOnStoyanRequest [stoyanId=" + stoyanId + "]"
    }
}
