/*
 * Asks about a fiscal check named by a UUID string, with a flag for recreating it. Both values
 * travel under the keys UUID and RECREATE, and of reads them back.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream

data class PacketFiscalCheckRequest(val uuid: String, val isRecreate: Boolean) : AbstractPacketUniversal() {



    override fun writeUniversalInternal(out_: MapDataWrapper) {
        out_.putString(FISCAL_UUID, uuid)
        out_.putBool(FISCAL_RECREATE, isRecreate)
    }

    companion object {
        private val FISCAL_UUID = "UUID"
        private val FISCAL_RECREATE = "RECREATE"

        fun of(in_: DataInputStream): PacketFiscalCheckRequest {
            val mapDataWrapper = AbstractPacketUniversal.getMapDataWrapper(in_)
            // Absent keys decode as an empty uuid and a false recreate flag, so a caller cannot
            // tell a missing key from those values.
            val uuid = mapDataWrapper.getString(FISCAL_UUID, "")
            val recreate = mapDataWrapper.getBool(FISCAL_RECREATE, false)
            return PacketFiscalCheckRequest(uuid, recreate)
        }
    }
}
