/*
 * Sends a rating for an order and a client as three Int entries. The writer and of() share the
 * same key constants, so changing a key changes both directions at once.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream

data class PacketRatingRequest(val orderID: Int, val clientID: Int, val rating: Int) :
    AbstractPacketUniversal() {

    override fun writeUniversalInternal(out_: MapDataWrapper) {
        out_.putInt(RATING_ORDERID, orderID)
        out_.putInt(RATING_CLIENTID, clientID)
        out_.putInt(RATING_VALUE, rating)
    }

    companion object {
        private var RATING_ORDERID = "ORDERID"
        private var RATING_CLIENTID = "CLIENTID"
        private var RATING_VALUE = "RATING"

        fun of(in_: DataInputStream): PacketRatingRequest {
            val mapDataWrapper = AbstractPacketUniversal.getMapDataWrapper(in_)
            // Each missing key defaults to 0, so a field that was never sent cannot be told apart
            // from a real value of 0.
            val orderID = mapDataWrapper.getInt(RATING_ORDERID, 0)
            val clientID = mapDataWrapper.getInt(RATING_CLIENTID, 0)
            val rating = mapDataWrapper.getInt(RATING_VALUE, 0)
            return PacketRatingRequest(orderID, clientID, rating)
        }
    }
}
