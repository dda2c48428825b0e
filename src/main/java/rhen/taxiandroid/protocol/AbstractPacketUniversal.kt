/*
 * Serializes a packet as a string-keyed map. Subclasses fill the map through
 * writeUniversalInternal, writeInternal writes it to a DataOutput, and getMapDataWrapper rebuilds
 * it when reading. Short values go out as writeUTF pairs. Values whose modified UTF-8 form is too
 * large go into a second section of length-prefixed UTF-8 bytes, announced by a marker key in the
 * first section. Reader and writer must agree on this layout and order.
 */
package rhen.taxiandroid.protocol

import java.io.ByteArrayOutputStream
import java.io.DataInput
import java.io.DataOutput
import java.io.IOException

abstract class AbstractPacketUniversal : Packet() {

    @Throws(IOException::class)
    override fun writeInternal(out: DataOutput) {

        val map = HashMap<String, String>()
        writeUniversalInternal(MapDataWrapper(map))

        // values too long for writeUTF are sent separately as raw UTF-8 bytes
        val mapShort = HashMap<String, String>()
        val mapLong = HashMap<String, String>()
        for ((key, value1) in map) {
            // writeUTF rejects encodings over 65535 bytes. Values measuring exactly 0xFFFF also go
            // to the long section.
            if (value1.serializedUtfSize() < 0xFFFF) {
                mapShort.put(key, value1)
            } else {
                mapLong.put(key, value1)
            }
        }

        if (!mapLong.isEmpty()) {
            // The marker is written as an ordinary short entry, so the reader learns that a long
            // section follows before it reaches that section.
            mapShort.put(LONG_STR_MARKER, "1")
        }

        out.writeInt(mapShort.size)
        for ((key, value) in mapShort) {
            out.writeUTF(key)
            out.writeUTF(value)
        }

        if (!mapLong.isEmpty()) {
            out.writeInt(mapLong.size)
            for ((key, value) in mapLong) {
                out.writeUTF(key)
                val bytes = value.toByteArray(Charsets.UTF_8)
                out.writeInt(bytes.size)
                out.write(bytes)
            }
        }
    }

    /**
     * The default writes no fields, which produces an empty map and a count of zero.
     */
    protected open fun writeUniversalInternal(out: MapDataWrapper) {}

    companion object {

        private var LONG_STR_MARKER = "###haslong###"

        @Throws(IOException::class)
        fun getMapDataWrapper(`in`: DataInput): MapDataWrapper {
            val map = HashMap<String, String>()
            val size = `in`.readInt()
            for (i in 0 until size) {
                map.put(`in`.readUTF(), `in`.readUTF())
            }
            // The marker key stays in the returned map alongside the real entries.
            if (map.containsKey(LONG_STR_MARKER)) {
                val sizeLong = `in`.readInt()
                for (i in 0 until sizeLong) {
                    val key = `in`.readUTF()
                    val len = `in`.readInt()
                    if (len < 0) {
                        throw IOException("Invalid string length: $len")
                    }
                    val bytes = readBytes(`in`, len)
                    map.put(key, String(bytes, Charsets.UTF_8))
                }
            }
            return MapDataWrapper(map)
        }

        // reads in chunks so memory grows only with the data actually received
        @Throws(IOException::class)
        private fun readBytes(`in`: DataInput, len: Int): ByteArray {
            // For len 20000, chunk is 8192, so the reads are 8192, 8192 and 3616 bytes. For len 0
            // the loop never runs and an empty array is returned.
            val chunk = minOf(len, 8192)
            val out = ByteArrayOutputStream(chunk)
            val buf = ByteArray(chunk)
            var remaining = len
            while (remaining > 0) {
                val n = minOf(remaining, buf.size)
                `in`.readFully(buf, 0, n)
                out.write(buf, 0, n)
                remaining -= n
            }
            return out.toByteArray()
        }
    }

    // size in bytes of the modified UTF-8 encoding used by DataOutput.writeUTF
    private fun String.serializedUtfSize(): Int {
        val strlen = this.length
        var utflen = 0
        val LOW = '\u0001'
        val HIGH = '\u007f'
        val NEGHIGH = '\u07ff'
        for (i in 0 until strlen) {
            val c = this[i]
            // Characters U+0001 to U+007F take one byte, those above U+07FF take three, and the
            // rest, including U+0000, take two. For example, "aé€" measures 1 + 2 + 3 = 6.
            if (c >= LOW && c <= HIGH) {
                utflen++
            } else if (c > NEGHIGH) {
                utflen += 3
            } else {
                utflen += 2
            }
        }
        return utflen
    }

}
