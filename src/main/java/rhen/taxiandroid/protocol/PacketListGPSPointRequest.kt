/*
 * Carries GPS point records in a plain binary layout: an int count followed by that many records.
 * writeInternal and of must keep the same order, so each reads exactly what the other writes.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.DataOutput
import java.io.IOException

data class PacketListGPSPointRequest(
    val gpsPoints: List<GPSPointRecord>,
) : AbstractPacketSimple() {
    companion object {
        @Throws(IOException::class)
        fun of(`in`: DataInputStream): PacketListGPSPointRequest {
            val size = `in`.readInt()
            val records = ArrayList<GPSPointRecord>()
            // A zero or negative count makes this range empty, so no records are read.
            for (i in 0 until size) {
                records.add(GPSPointRecord.read(`in`))
            }
            return PacketListGPSPointRequest(records)
        }
    }

    @Throws(IOException::class)
    protected override fun writeInternal(out: DataOutput) {
        out.writeInt(gpsPoints.size)
        for (record in gpsPoints) {
            GPSPointRecord.write(out, record)
        }
    }
}
