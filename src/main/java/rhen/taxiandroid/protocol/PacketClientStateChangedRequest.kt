/*
 * Reports the app's client state to the server as a keyed map. Along with the state it sends the
 * photo-inspection state, a message, a flag for an unfinished order, a dynamic coefficient and its
 * grade, a photo delay note and an order record. The order record is written and read at index 0,
 * so both sides must use the same index. subState is never written, so its value does not survive
 * a write followed by a read.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream

/**
 * Класс - запрос серверу о статусе клиента (приложения)
 */
data class PacketClientStateChangedRequest(
    var state: Int,
    val statePhotoOsmotr: Int,
    var subState: Int,
    val message: String,
    var isHasNotCompleteOrder: Boolean,
    val dynKoef: Double,
    val gradeDynKoef: Int,
    val photoDelayNote: String,
    var orderRecord: OrderRecord
) : AbstractPacketUniversal() {
    /**
     * Each key written here must match the one `of` reads, as with "hasNCOrder" for
     * isHasNotCompleteOrder.
     */
    override fun writeUniversalInternal(out_: MapDataWrapper) {
        out_.putInt("state", state)
        out_.putString("message", message)
        out_.putInt("statePhotoOsmotr", statePhotoOsmotr)
        orderRecord.write(out_, 0)
        out_.putBool("hasNCOrder", isHasNotCompleteOrder)
        out_.putDouble("dynKoef", dynKoef)
        out_.putInt("gradeDynKoef", gradeDynKoef)
        out_.putString("photoDelayNote", photoDelayNote)
    }

    companion object {
        /**
         * `of` turns a missing state into 0, which is CLIENT_STATE_OK, not this UNKNOWN value.
         */
        const val CLIENT_STATE_UNKNOWN: Int = -1

        const val CLIENT_STATE_OK: Int = 0
        const val CLIENT_STATE_NO_SMENA: Int = 1
        const val CLIENT_STATE_BLOCK_PHOTO: Int = 2
        const val CLIENT_STATE_BLOCK_OTHER: Int = 3
        const val CLIENT_STATE_BLOCK_PHOTO_CONFIRM: Int = 4
        const val CLIENT_STATE_BLOCK_FINANCE: Int = 5
        const val CLIENT_STATE_ORDER: Int = 6

        const val CLIENT_STATE_BLOCK_NEEDPHONECONFIRM: Int = 17
        /**
         * Substate values overlap the state values: 6 here equals CLIENT_STATE_ORDER.
         */
        const val CLIENT_SUBSTATE_ORDER_CONFIRM: Int = 6
        const val CLIENT_SUBSTATE_ORDER_INPLACE: Int = 7
        const val CLIENT_STATE_ORDER_CANCEL: Int = 11
        const val CLIENT_STATE_ORDER_TAKEN: Int = 12
        const val CLIENT_STATE_ORDER_PRED_RESERVE_ASK: Int = 13
        const val CLIENT_STATE_ORDER_PRED_RESERVE_OK: Int = 14
        const val CLIENT_STATE_ORDER_PRED_RESERVE_NO: Int = 15
        const val CLIENT_STATE_ORDER_PRED_RESERVE_ASK_TAX: Int = 131
        const val CLIENT_STATE_ORDER_PRED_RESERVE_NO_TAX: Int = 151
        const val CLIENT_STATE_ORDER_CONFIRM_SEND: Int = 121
        const val CLIENT_SUBSTATE_ORDER_TAXOMETER_START: Int = 8
        const val CLIENT_SUBSTATE_ORDER_TAXOMETER_STOP: Int = 9
        /**
         * Shares the value 8 with CLIENT_SUBSTATE_ORDER_TAXOMETER_START, so a comparison against
         * either one matches both.
         */
        const val CLIENT_SUBSTATE_ORDER_TAXOMETER_STARTWAIT: Int = 8

        fun of(in_: DataInputStream): PacketClientStateChangedRequest {
            val mapDataWrapper = getMapDataWrapper(in_)
            // subState is set to 0 here because it is not stored in the map.
            return PacketClientStateChangedRequest(
                mapDataWrapper.getInt("state", 0),
                mapDataWrapper.getInt("statePhotoOsmotr", 0),
                0,
                mapDataWrapper.getString("message", ""),
                mapDataWrapper.getBool("hasNCOrder", false),
                mapDataWrapper.getDouble("dynKoef", 0.0),
                mapDataWrapper.getInt("gradeDynKoef", 0),
                mapDataWrapper.getString("photoDelayNote", ""),
                OrderRecord.read(mapDataWrapper, 0)
            )
        }
    }
}
