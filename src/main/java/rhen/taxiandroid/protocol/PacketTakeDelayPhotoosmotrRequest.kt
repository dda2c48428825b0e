/*
 * Writes and parses a request that holds one boolean flag under a single map key.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

data class PacketTakeDelayPhotoosmotrRequest(val isFlagvalue: Boolean) : AbstractPacketUniversal() {
    companion object {
        /**
         * The same key is used for reading and writing, and a missing key reads as false.
         */
        private var FLAGVALUE = "flagvalue"
        @Throws(IOException::class)
        fun of(`in`: DataInputStream): PacketTakeDelayPhotoosmotrRequest {
            val content = getMapDataWrapper(`in`)
            return PacketTakeDelayPhotoosmotrRequest(
                content.getBool(FLAGVALUE, false)
            )
        }
    }
    override fun writeUniversalInternal(content: MapDataWrapper) {
        content.putBool(FLAGVALUE, isFlagvalue)
    }
}
