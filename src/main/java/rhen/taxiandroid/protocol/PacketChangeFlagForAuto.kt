/*
 * Carries a flag change, an integer type plus a boolean value, stored in a keyed map wrapper under
 * fixed keys.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream

data class PacketChangeFlagForAuto(
    val flagtype: Int,
    val isFlagvalue: Boolean
) : AbstractPacketUniversal() {
    override fun writeUniversalInternal(out_: MapDataWrapper) {
        out_.putBool(FLAGVALUE, isFlagvalue)
        out_.putInt(FLAGTYPE, flagtype)
    }

    companion object {
        private const val FLAGTYPE = "flagtype"
        /**
         * The boolean goes out under this key, not under its property name, so both sides must
         * keep this exact string.
         */
        private const val FLAGVALUE = "mofa"
        const val FLAGTYPE_MEETORDER = 0
        const val FLAGTYPE_PREDVARPREDLAG = 1

        /**
         * Absent keys read as 0, which equals FLAGTYPE_MEETORDER, and false.
         */
        fun of(in_: DataInputStream): PacketChangeFlagForAuto {
            val mapDataWrapper = getMapDataWrapper(in_)
            val i = mapDataWrapper.getInt(FLAGTYPE, 0)
            val bool = mapDataWrapper.getBool(FLAGVALUE, false)
            return PacketChangeFlagForAuto(i, bool)
        }
    }
}
