package rhen.taxiandroid.comm

import rhen.taxiandroid.protocol.PacketPrefsCommon

/**
 * The screens' view of the last PacketPrefsCommon the server sent; the packet's own defaults apply
 * until one arrives.
 */
class ServerSettings(private val prefs: PacketPrefsCommon?) {
    val currencyCode: String
        get() = prefs?.currency ?: ""

    fun isClientCallAllowed(): Boolean = prefs?.callClientDirect ?: false

    /** 0 hides the button that starts the taximeter in wait mode. */
    fun startInWaitModeOption(): Int = prefs?.startTaxWaitType ?: 0

    fun isShowDistance(): Boolean = prefs?.freeOrderListShowDistance ?: true

    fun isShowOrderCost(): Boolean = prefs?.showCostInOrderList ?: true
}
