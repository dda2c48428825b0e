/*
 * Wraps one OrderRecord as a universal packet: writing hands the map to the record, and of() reads
 * the map from the stream and rebuilds the record from it.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream

data class PacketOrderInfo(val orderRecord: OrderRecord) : AbstractPacketUniversal() {
    override fun writeUniversalInternal(out_: MapDataWrapper) {
        orderRecord.write(out_, 0)
    }

    companion object {
        fun of(in_: DataInputStream): PacketOrderInfo {
            val mapDataWrapper = AbstractPacketUniversal.getMapDataWrapper(in_)
            return PacketOrderInfo(OrderRecord.read(mapDataWrapper, 0))
        }
    }
}
