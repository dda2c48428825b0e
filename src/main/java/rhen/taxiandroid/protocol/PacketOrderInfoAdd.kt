/*
 * Wraps one OrderRecord the same way as PacketOrderInfo: the record writes itself into the map,
 * and of() reads it back using the same 0 argument as the writer.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream

data class PacketOrderInfoAdd(val orderRecord: OrderRecord) : AbstractPacketUniversal() {
    override fun writeUniversalInternal(out_: MapDataWrapper) {
        orderRecord.write(out_, 0)
    }

    companion object {
        fun of(in_: DataInputStream): PacketOrderInfoAdd {
            val mapDataWrapper = AbstractPacketUniversal.getMapDataWrapper(in_)
            return PacketOrderInfoAdd(OrderRecord.read(mapDataWrapper, 0))
        }
    }
}
