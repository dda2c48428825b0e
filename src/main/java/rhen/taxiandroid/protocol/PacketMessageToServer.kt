/*
 * Message sent to the server, stored under the one-letter keys m, p and d, which of reads back in
 * the same map format.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream

data class PacketMessageToServer(val message: String, val pozivnoy: Int, val isForDisp: Boolean) : AbstractPacketUniversal() {

    override fun writeUniversalInternal(out_: MapDataWrapper) {
        out_.putString("m", message)
        out_.putInt("p", pozivnoy)
        out_.putBool("d", isForDisp)

    }

    companion object {
        fun of(in_: DataInputStream): PacketMessageToServer {
            val wrapper = getMapDataWrapper(in_)
            val message = wrapper.getString("m", "PMS Error")
            // Missing keys give pozivnoy -1 and isForDisp true, so an absent flag counts as set.
            val pozivnoy = wrapper.getInt("p", -1)
            val isForDisp = wrapper.getBool("d", true)
            return PacketMessageToServer(message, pozivnoy, isForDisp)
        }
    }
}
