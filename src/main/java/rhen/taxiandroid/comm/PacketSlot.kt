/*
 * Holds a lock, a packet and a received flag for one exact packet class; matchesType tests class
 * equality, not subclassing.
 */
package rhen.taxiandroid.comm

import rhen.taxiandroid.protocol.Packet

class PacketSlot<T : Packet>(private val packetType: Class<T>) {
    val lock = Any()
    var packet: T? = null
    var received: Boolean = false

    fun matchesType(rawType: Class<*>): Boolean {
        return packetType == rawType
    }
}
