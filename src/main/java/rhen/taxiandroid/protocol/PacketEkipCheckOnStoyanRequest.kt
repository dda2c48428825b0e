/*
 * Sends a check flag for a stoyan id. The base writes its own entries first and this class adds
 * "ch"; of reads "sid" and "ch" back from a stream map.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

class PacketEkipCheckOnStoyanRequest(stoyanId: Int, val isCheck: Boolean) : AbstractPacketForStoyanRequest(stoyanId) {

    override fun writeUniversalInternal(out_: MapDataWrapper) {
        // Without this call the map would lose whatever the stoyan base puts in it.
        super.writeUniversalInternal(out_)
        out_.putBool("ch", isCheck)
    }

    override fun toString(): String {
        return "PacketEkipCheckOnStoyanRequest [check=$isCheck, stoyanId=$stoyanId]"
    }

    companion object {
        @Throws(IOException::class)
        fun of(in_: DataInputStream): PacketEkipCheckOnStoyanRequest {
            val wrapper = getMapDataWrapper(in_)
            // Absent keys give stoyan id -1 and an unchecked flag.
            return PacketEkipCheckOnStoyanRequest(
                    wrapper.getInt("sid", -1),
                    wrapper.getBool("ch", false))
        }
    }
}
