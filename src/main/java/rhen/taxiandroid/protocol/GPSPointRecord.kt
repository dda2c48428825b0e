/*
 * Represents one GPS fix and serializes it to a binary stream as deviceTime, longitude, latitude
 * and speed. With DataOutput sizes that is 8+8+8+4 = 28 bytes per point. read must consume the
 * fields in exactly the order write produced them.
 */
package rhen.taxiandroid.protocol

import java.io.DataInput
import java.io.DataOutput
import java.io.IOException

data class GPSPointRecord(val deviceTime : Long, val longitude : Double, val latitude: Double, val speed : Float, val gpsTime : Long) {
    companion object {
        // gpsTime is not part of the serialized form
        @Throws(IOException::class)
        fun read(in_ : DataInput) : GPSPointRecord {
            // Longitude is read before latitude, mirroring write; swapping them would silently
            // exchange the coordinates.
            val deviceTime = in_.readLong()
            val longitude = in_.readDouble()
            val latitude = in_.readDouble()
            val speed = in_.readFloat()
            val gpsTime = 0L


            return GPSPointRecord(deviceTime, longitude, latitude, speed, gpsTime)
        }

        @Throws(IOException::class)
        fun write(out : DataOutput, point : GPSPointRecord) {
            out.writeLong(point.deviceTime)
            out.writeDouble(point.longitude)
            out.writeDouble(point.latitude)
            out.writeFloat(point.speed)
        }
    }


    /**
     * gpsTime is left out here and in hashCode, so a point still equals itself after a write and
     * read, which resets gpsTime to 0.
     */
    override fun equals(other: Any?): Boolean {
        return other is GPSPointRecord
                && deviceTime == other.deviceTime
                && longitude == other.longitude
                && latitude == other.latitude
                && speed == other.speed
    }

    override fun hashCode(): Int {
        val longitudeBits = java.lang.Double.doubleToLongBits(longitude)
        val latitudeBits = java.lang.Double.doubleToLongBits(latitude)
        // Each 64-bit value is folded to 32 bits by XOR of its high and low halves, then combined
        // with multiplier 31. For example, deviceTime = 1 contributes 1 before the first multiply.
        var result = (deviceTime xor deviceTime.ushr(32)).toInt()
        result = 31 * result + (longitudeBits xor longitudeBits.ushr(32)).toInt()
        result = 31 * result + (latitudeBits xor latitudeBits.ushr(32)).toInt()
        result = 31 * result + java.lang.Float.floatToIntBits(speed)
        return result
    }


}
