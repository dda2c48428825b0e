/*
 * Base for packets that are written as a header followed by a body, with subclasses supplying the
 * body through writeInternal.
 */
package rhen.taxiandroid.protocol

import java.io.ByteArrayOutputStream
import java.io.DataInput
import java.io.DataOutput
import java.io.DataOutputStream
import java.io.IOException

abstract class Packet {

    @Throws(IOException::class)
    protected abstract fun writeInternal(out_: DataOutput)

    fun readFromStream(in_: DataInput) {

    }

    /**
     * The body is written to a buffer first so its byte count is known for the header. The header
     * also carries the type looked up through PacketFabric. Header and body then go to out_ in one
     * write call.
     */
    @Throws(IOException::class)
    fun writeToStream(out_: DataOutput) {

        val arrayOutputStream = ByteArrayOutputStream()
        try {
            writeInternal(DataOutputStream(arrayOutputStream))

            val ph = PacketHeader(PacketFabric.getPacketType(this), arrayOutputStream.size())

            val headerArrayOutputStream = ByteArrayOutputStream()
            try {
                ph.writeToStream(DataOutputStream(headerArrayOutputStream))
                headerArrayOutputStream.write(arrayOutputStream.toByteArray())
                out_.write(headerArrayOutputStream.toByteArray())
            }
            finally {
                headerArrayOutputStream.close()
            }

        }
        finally {
            arrayOutputStream.close()
        }

    }

    override fun toString(): String {
        return "Packet []"
    }

    companion object {

        const val PACKETMAGICK: Byte = 123
    }
}
