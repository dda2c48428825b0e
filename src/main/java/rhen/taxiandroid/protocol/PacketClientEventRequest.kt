/*
 * Sends a client event name and an order id as a keyed map packet, and `of` rebuilds it from a
 * stream by reading the same two keys.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream

data class PacketClientEventRequest(
    val event: String,
    val orderid: Int
) : AbstractPacketUniversal() {
    override fun writeUniversalInternal(out_: MapDataWrapper) {
        out_.putString("event", event)
        out_.putInt("orderid", orderid)
    }

    companion object {
        /**
         * Values meant for the event field; they go out verbatim as strings, so editing one
         * changes what the receiver sees, and nothing limits event to this set.
         */
        const val EVENT_ARRIVED = "event_Arrived"
        const val EVENT_TAXSTART: String = "event_TaxStart"
        const val EVENT_TAXSTARTWAIT = "event_TaxStartWait"
        const val EVENT_TAXSTOP = "event_TaxStop"
        const val DO_ORDERTAKE = "do_OrderTake"
        const val DO_ORDERRESTORE = "do_OrderRestore"
        const val DO_ORDERCONFIRM = "do_OrderConfirm"
        const val DO_ORDERCONFIRMSEND = "do_OrderConfirmSend"
        const val DO_ORDERCONFIRMDELIVERED = "do_OrderConfirmDelivered"
        const val DO_ORDERCANCEL = "do_OrderCancel"
        const val DO_CHECKBLOCK = "do_CheckBlock"
        const val DO_EXIT = "do_Exit"
        const val DO_PREDVARCONFIRM = "do_PredvarConfirm"
        const val DO_PREDVARCONFIRMTAX = "do_PredvarConfirmTax"
        const val DO_PREDVARCANCEL = "do_PredvarCancel"
        const val DO_PREDVARCANCELTAX = "do_PredvarCancelTax"
        const val DO_PREDVARSUCCESS = "do_PredvarSuccess"
        const val DO_PREDVARSUCCESSTAX = "do_PredvarSuccessTax"

        /**
         * A missing event decodes to an empty string, which matches none of the constants above,
         * and a missing orderid decodes to 0.
         */
        fun of(in_: DataInputStream): PacketClientEventRequest {
            val mapDataWrapper = getMapDataWrapper(in_)
            val string = mapDataWrapper.getString("event", "")
            val i = mapDataWrapper.getInt("orderid", 0)
            return PacketClientEventRequest(string, i)
        }
    }
}
