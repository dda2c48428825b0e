/*
 * Carries the reply to a session request: a return code, a session key, and lists of vehicles and
 * drivers. Writing stores each list as a count key followed by entries numbered from 1, which
 * VehicleInfo and DriverInfo place in the map. of reads each count and fetches the same numbers
 * back, so both sides must keep the 1-based numbering.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

data class PacketCreateSessionResponse(val retcode: Int,
                                       val sessionkey: String,
                                       val vehicles: MutableList<VehicleInfo> = ArrayList(),
                                       val drivers: MutableList<DriverInfo> = ArrayList()
) : AbstractPacketUniversal() {

    override fun writeUniversalInternal(out_: MapDataWrapper) {
        out_.putInt("retcode", retcode)
        out_.putString("sessionkey", sessionkey)

        // The count goes in before the entries so the reader knows how many numbered entries to
        // fetch; an empty list writes 0 and no entries.
        out_.putInt("vehiclesCnt", vehicles.size)
        var idxLoop = 1
        for (item in vehicles) {
            VehicleInfo.write(out_, idxLoop, item)
            idxLoop++
        }

        out_.putInt("driversCnt", drivers.size)
        idxLoop = 1
        for (item in drivers) {
            DriverInfo.write(out_, idxLoop, item)
            idxLoop++
        }
    }
    companion object {
        /**
         * Codes carried under "retcode"; RETCODE_UNKNOWN is also what of returns when that key is
         * absent.
         */
        const val RETCODE_UNKNOWN: Int = 0
        const val RETCODE_OK: Int = 1
        const val RETCODE_WRONG_POZ_PSW: Int = 2
        const val RETCODE_WRONG_PINCODE: Int = 3

        const val RETCODE_NEED_AUTH: Int = 4

        const val RETCODE_OTHER_ERR: Int = 5

        @Throws(IOException::class)
        fun of(in_: DataInputStream): PacketCreateSessionResponse {
            val wrapper = getMapDataWrapper(in_)
            // The lists start as fresh empty defaults and are filled in place below, which is why
            // they are mutable.
            var result = PacketCreateSessionResponse(
                    wrapper.getInt("retcode", RETCODE_UNKNOWN),
                    wrapper.getString("sessionkey", ""))
            val vehCnt = wrapper.getInt("vehiclesCnt", 0)
            // 1..vehCnt is empty for a count of 0 or less, so a missing count gives an empty list,
            // while a count of 2 reads entries 1 and 2.
            for (i in 1..vehCnt) {
                result.vehicles.add(VehicleInfo.read(wrapper, i))
            }
            val driCnt = wrapper.getInt("driversCnt", 0)
            for (i in 1..driCnt) {
                result.drivers.add(DriverInfo.read(wrapper, i))
            }
            return result
        }
    }
}
