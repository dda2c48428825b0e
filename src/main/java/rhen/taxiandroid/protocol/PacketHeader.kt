/*
 * Frames a packet with a fixed header made of the magic byte, a one-byte packet type and a
 * four-byte size. writeToStream writes these in that order through writeInternal. of reads them
 * back in the same order and rejects a stream whose first byte is not the magic value.
 */
package rhen.taxiandroid.protocol

import java.io.DataInput
import java.io.DataOutput
import java.io.IOException

data class PacketHeader(val packettype: Byte, val packetsize: Int) {


    @Throws(IOException::class)
    protected fun writeInternal(out: DataOutput) {
        // packet start marker
        out.writeByte(Packet.PACKETMAGICK.toInt());
        out.writeByte(packettype.toInt());
        // DataOutput writes the int as four big-endian bytes, and readInt in of reads it back the
        // same way, so the header is six bytes long.
        out.writeInt(packetsize);
    }

    @Throws(IOException::class)
    fun writeToStream(out: DataOutput) {
        writeInternal(out);
    }


    companion object {
        @Throws(IOException::class)
        fun of(in_: DataInput): PacketHeader {
            // The check consumes the first byte, so on a mismatch the stream is already one byte
            // past where reading began.
            if (readHeaderByte(in_) != Packet.PACKETMAGICK) {
                throw IOException("Error magick number in input packet");
            }
            val packettype = readHeaderByte(in_);
            val packetsize = in_.readInt();
            return PacketHeader(packettype, packetsize);
        }

        @Throws(IOException::class)
        fun readHeaderByte(in_: DataInput): Byte {
            return in_.readByte();
        }
    }



}
