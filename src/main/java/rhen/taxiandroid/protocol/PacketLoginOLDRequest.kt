/*
 * Carries login fields in a plain binary layout whose shape depends on the protocol version it
 * holds. of reads and writeInternal writes the same sequence: protocol version, pozivnoy, version
 * string, password, needOpenSmena when the protocol version is 4 or more, then mtEvent.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.DataOutput
import java.io.IOException

data class PacketLoginOLDRequest(
    val protocolVersion: Int,
    val pozivnoy: Int,
    val version: String,
    val password: Int = 0,
    val mtEvent: String,
    val needOpenSmena: Boolean,
) : AbstractPacketSimple() {
    companion object {
        @Throws(IOException::class)
        fun of(`in`: DataInputStream): PacketLoginOLDRequest {
            val protocolVersion = `in`.readInt()
            val pozivnoy = `in`.readInt()
            val version = `in`.readUTF()
            // With protocol version 3, the stream goes straight from password to mtEvent and
            // needOpenSmena comes out false. With version 4, one boolean is read in between.
            val password = `in`.readInt()
            // the flag is only sent from protocol version 4 on
            val needOpenSmena =
                if (protocolVersion >= 4) `in`.readBoolean() else false
            val mt_event = `in`.readUTF()
            // mt_event is read after the flag but passed before it, matching the constructor's
            // parameter order.
            return PacketLoginOLDRequest(
                protocolVersion,
                pozivnoy,
                version,
                password,
                mt_event,
                needOpenSmena
            )
        }
    }

    @Throws(IOException::class)
    protected override fun writeInternal(out: DataOutput) {
        out.writeInt(protocolVersion)
        out.writeInt(pozivnoy)
        out.writeUTF(version)
        out.writeInt(password)
        // the flag is only sent from protocol version 4 on
        if (protocolVersion >= 4) out.writeBoolean(needOpenSmena)

        out.writeUTF(mtEvent)
    }
}
