/*
 * Request to cancel an order, carrying only the order id under the key "orderId".
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

data class PacketCancelOrderRequest
    (val orderId: Int) : AbstractPacketUniversal() {

    override fun writeUniversalInternal(out_: MapDataWrapper) {
        out_.putInt("orderId", orderId)
    }

    companion object {

        /**
         * A missing or unparsable id reads as 0.
         */
        @Throws(IOException::class)
        fun of(in_: DataInputStream): PacketCancelOrderRequest {
            val m = getMapDataWrapper(in_)
            return PacketCancelOrderRequest(
                m.getInt("orderId",0)
            )
        }
    }
}
