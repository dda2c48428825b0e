package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

/**
 * Its fields are not known; the map is read off the stream and dropped, and an empty map is written.
 */
class PacketTerminalStateChanged : AbstractPacketUniversal() {
    override fun toString(): String {
        return "PacketTerminalStateChanged []"
    }

    companion object {
        @Throws(IOException::class)
        fun of(in_: DataInputStream): PacketTerminalStateChanged {
            getMapDataWrapper(in_)
            return PacketTerminalStateChanged()
        }
    }
}
