/*
 * Carries an order id as a request packet under the key orderId, and of reads it back, giving 0
 * when the key is absent.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream

data class PacketLateRequest(val orderId: Int) : AbstractPacketUniversal() {



    @Override
    override fun writeUniversalInternal(out_: MapDataWrapper) {
        out_.putInt("orderId", orderId);
    }

    companion object {

        fun of(in_: DataInputStream): PacketLateRequest {
            var orderId = getMapDataWrapper(in_).getInt("orderId", 0);
            return PacketLateRequest(orderId);
        }
    }
}
