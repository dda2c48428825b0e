/*
 * Carries an FCM token as a one-entry map packet; both read and write use the TOKEN key.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

data class PacketFCMTokenRequest(val token: String) : AbstractPacketUniversal() {
    companion object {
        private const val TOKEN = "token"

        @Throws(IOException::class)
        fun of(in_: DataInputStream): PacketFCMTokenRequest {
            val mdw = getMapDataWrapper(in_)
            // An empty string is passed as the fallback when the entry is missing.
            val token = mdw.getString(TOKEN, "")
            return PacketFCMTokenRequest(token)
        }
    }

    override fun writeUniversalInternal(out_: MapDataWrapper) {
        out_.putString(TOKEN, token)
    }
}
