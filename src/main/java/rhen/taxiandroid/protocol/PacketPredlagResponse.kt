/*
 * Adds an accepted flag to AbstractPacketTakeOrder: writing appends key "ac" after the base
 * fields, and of() reads keys "o", "w" and "ac" to rebuild the packet.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream

class PacketPredlagResponse(orderIdx: Int, waitTime: Byte, val isAccepted: Boolean) :
    AbstractPacketTakeOrder(orderIdx, waitTime) {

    override fun toString(): String {
        return "PacketPredlagResponse [accepted=" + isAccepted + ", orderIdx=" + orderIdx + ", waitTime=" + waitTime.toInt() + "]"
    }

    override fun writeUniversalInternal(out_: MapDataWrapper) {
        super.writeUniversalInternal(out_)
        out_.putBool("ac", isAccepted)
    }

    companion object {
        fun of(in_: DataInputStream): PacketPredlagResponse {
            val mapDataWrapper = AbstractPacketUniversal.getMapDataWrapper(in_)
            val orderIdx = mapDataWrapper.getInt("o", -1)
            // The wait time is read as an Int and narrowed to Byte, so values outside -128..127
            // wrap; for example, 300 becomes 44.
            val waitTime = mapDataWrapper.getInt("w", 0).toByte()
            val isAccepted = mapDataWrapper.getBool("ac", false)
            return PacketPredlagResponse(orderIdx, waitTime, isAccepted)
        }
    }
}
