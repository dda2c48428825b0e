/*
 * Base class for take-order packets. It writes orderIdx under o, and waitTime widened from Byte to
 * Int under w.
 */
package rhen.taxiandroid.protocol

abstract class AbstractPacketTakeOrder(
        val orderIdx: Int,
        val waitTime: Byte
) : AbstractPacketUniversal() {

    override fun writeUniversalInternal(out: MapDataWrapper) {
        out.putInt("o", orderIdx)
        out.putInt("w", waitTime.toInt())
    }

}
