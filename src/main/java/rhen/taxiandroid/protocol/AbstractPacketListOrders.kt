/*
 * Base class for packets that carry a list of orders.
 */
package rhen.taxiandroid.protocol

abstract class AbstractPacketListOrders(
        val orders: List<OrderRecord>
) : AbstractPacketUniversal() {

    override fun toString(): String {
        return "AbstractPacketListOrders [orders=" + orders + "]"
    }

    override fun writeUniversalInternal(out: MapDataWrapper) {
        // The count is written first so a reader knows how many indexed entries follow. Each order
        // then writes itself with its list index.
        out.putInt("countOrd", orders.size)
        orders.forEachIndexed { index, it -> it.write(out, index) }
    }
}
