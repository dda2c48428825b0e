/*
 * Builds the login request as named entries in a MapDataWrapper. writeUniversalInternal puts each
 * property under a key from the companion, and of reads each one back by that same key with a
 * fallback value. The key constants are the only link between writer and reader.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream

data class PacketLoginRequest(var pozivnoy: Int, var version: String, var mtEvent: String, var sessionkey: String, var isNeedOpenSmena: Boolean,  val protocolVersion: Int) : AbstractPacketUniversal() {


    override fun writeUniversalInternal(out_: MapDataWrapper) {
        out_.putInt(PROTOCOL_VERSION, protocolVersion)
        out_.putInt(POZIVNOY, pozivnoy)
        out_.putString(VERSION, version)
        out_.putString(MT_EVENT, mtEvent)
        out_.putBool(NEED_OPEN_SMENA, isNeedOpenSmena)
        out_.putString(SESSION_KEY, sessionkey)

    }

    companion object {


        private val PROTOCOL_VERSION: String = "protocolVersion"
        private val POZIVNOY = "pozivnoy"
        /**
         * The key text is "verion" exactly as written; writer and reader share this constant, so
         * any change must reach both sides.
         */
        private val VERSION = "verion"
        private val MT_EVENT = "mtEvent"
        private val NEED_OPEN_SMENA = "needOpenSmena"
        private val SESSION_KEY = "sessionKey"

        fun of(in_: DataInputStream): PacketLoginRequest {
            val wrapper = getMapDataWrapper(in_)
            // Without their keys, protocolVersion becomes -1 and mtEvent below becomes "nop".
            val protocolVersion = wrapper.getInt(PROTOCOL_VERSION, -1)
            val pozivnoy = wrapper.getInt(POZIVNOY, 0)
            val version = wrapper.getString(VERSION, "")
            val mtEvent = wrapper.getString(MT_EVENT, "nop")
            val needOpenSmena = wrapper.getBool(NEED_OPEN_SMENA, false)
            val sessionkey = wrapper.getString(SESSION_KEY, "")
            return PacketLoginRequest(pozivnoy, version, mtEvent, sessionkey, needOpenSmena, protocolVersion)
        }
    }
}
