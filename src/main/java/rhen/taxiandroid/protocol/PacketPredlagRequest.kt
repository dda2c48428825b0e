/*
 * Sends an OrderRecord together with a comment, a time-out and an action tag as map entries. The
 * key names in writeUniversalInternal and of() must match for the values to come back.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream

data class PacketPredlagRequest(
    val orderRecord: OrderRecord,
    val comment: String,
    val timeOut: Int,
    val action: String
) : AbstractPacketUniversal() {
    override fun writeUniversalInternal(out_: MapDataWrapper) {
        out_.putString("comment", comment)
        out_.putInt("timeOut", timeOut)
        orderRecord.write(out_, 0)
        out_.putString("action", action)
    }

    companion object {
        const val ACTION_PREDLAG = "PREDLAG"
        const val ACTION_PREDVARPREDLAG = "PREDVARPREDLAG"

        fun of(in_: DataInputStream): PacketPredlagRequest {
            val mapDataWrapper = AbstractPacketUniversal.getMapDataWrapper(in_)
            // Missing keys fall back to an empty comment, a time-out of 0 and the action
            // "PREDLAG", which equals ACTION_PREDLAG.
            return PacketPredlagRequest(
                OrderRecord.read(mapDataWrapper, 0), mapDataWrapper.getString("comment", ""),
                mapDataWrapper.getInt("timeOut", 0), mapDataWrapper.getString("action", "PREDLAG")
            )
        }
    }
}
