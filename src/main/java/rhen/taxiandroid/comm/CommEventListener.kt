package rhen.taxiandroid.comm

import rhen.taxiandroid.protocol.Packet

/**
 * Receives what a transport reads, and the loss of its connection.
 */
interface CommEventListener {
    fun onPacketReceived(packet: Packet)

    fun onConnectionLost(e: Exception?)
}
