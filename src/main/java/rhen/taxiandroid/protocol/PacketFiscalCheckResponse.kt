/*
 * Reports a fiscal check status code and a URL, written under FISCALSTATUS and FISCALURL and read
 * back by of. The named codes are 1 for in progress, 2 for success and 3 for error.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream

data class PacketFiscalCheckResponse(val status: Int = FISCAL_STATUS_ERROR, val url: String) : AbstractPacketUniversal() {
    override fun writeUniversalInternal(out_: MapDataWrapper) {
        out_.putInt(FISCAL_STATUS, status)
        out_.putString(FISCAL_URL, url)
    }

    companion object {
        private val FISCAL_STATUS = "FISCALSTATUS"
        private val FISCAL_URL = "FISCALURL"
        const val FISCAL_STATUS_ERROR=3
        const val FISCAL_STATUS_INPROGRESS=1
        const val FISCAL_STATUS_SUCCESS=2
        fun of(in_: DataInputStream): PacketFiscalCheckResponse {
            val mapDataWrapper = AbstractPacketUniversal.getMapDataWrapper(in_)
            // An absent status decodes as 0, which matches none of the named codes and is not the
            // constructor default of FISCAL_STATUS_ERROR. An absent url becomes an empty string.
            var status = mapDataWrapper.getInt(FISCAL_STATUS, 0)
            var url = mapDataWrapper.getString(FISCAL_URL, "")
            return PacketFiscalCheckResponse(status,url)
        }

    }
}
