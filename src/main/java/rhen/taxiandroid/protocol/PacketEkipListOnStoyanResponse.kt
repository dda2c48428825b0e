/*
 * Carries a list of ekip ids as a map packet, where `of` reads back the exact layout that
 * writeUniversalInternal writes, so both sides must change together.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

data class PacketEkipListOnStoyanResponse(val ekips: List<Int>) : AbstractPacketUniversal(){

    companion object {
        @Throws(IOException::class)
        fun of(in_: DataInputStream): PacketEkipListOnStoyanResponse {
            val mdw = getMapDataWrapper(in_)
            val cnt = mdw.getInt("c", 0)
            val ekips: MutableList<Int> = ArrayList()
            // For ekips [7, 9] the map holds c=2, p0=7, p1=9, and this loop reads p0 and p1. A
            // missing count gives an empty list.
            for (i in 0 until cnt) ekips.add(mdw.getInt("p$i", 0))
            return PacketEkipListOnStoyanResponse(ekips)
        }
    }

    // The count goes under "c", each ekip id under "p<index>"
    override fun writeUniversalInternal(out_: MapDataWrapper) {
        out_.putInt("c", ekips.size)
        for (i in ekips.indices) {
            val ekipId = ekips[i]
            out_.putInt("p$i", ekipId)
        }
    }
}
