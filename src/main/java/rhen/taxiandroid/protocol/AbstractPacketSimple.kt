/*
 * Base class for packets with no body. writeInternal writes nothing, so only what Packet itself
 * emits is sent.
 */
package rhen.taxiandroid.protocol

import java.io.DataOutput
import java.io.IOException

abstract class AbstractPacketSimple : Packet() {

    @Throws(IOException::class)
    override fun writeInternal(out: DataOutput) {
    }

    override fun toString(): String {
        return "AbstractPacketSimple []"
    }
}
