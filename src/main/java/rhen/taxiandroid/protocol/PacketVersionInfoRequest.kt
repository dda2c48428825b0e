/*
 * Carries the app version, OS version and device model as a keyed map packet.
 * writeUniversalInternal stores each field under a fixed key, and of reads them back with the same
 * keys, so both sides must keep these key strings in sync.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

data class PacketVersionInfoRequest(
    val version: String,
    val osVersion: String,
    val deviceModel: String
) : AbstractPacketUniversal() {

    override fun writeUniversalInternal(out_: MapDataWrapper) {
        out_.putString(VERSION, version)
        out_.putString(OS_VERSION, osVersion)
        out_.putString(DEVICE_MODEL, deviceModel)
    }

    companion object {
        private const val VERSION = "version"
        private const val OS_VERSION = "osVersion"
        private const val DEVICE_MODEL = "deviceModel"

        @Throws(IOException::class)
        fun of(inputStream: DataInputStream): PacketVersionInfoRequest =
            with(AbstractPacketUniversal.getMapDataWrapper(inputStream)) {
                PacketVersionInfoRequest(
                    getString(VERSION, ""),
                    getString(OS_VERSION, ""),
                    getString(DEVICE_MODEL, "")
                )
            }
    }
}
