/*
 * One-shot timer task that sends its packet through the session and silently drops a
 * CommException. It clears clientEvent only after a PacketClientEventRequest is sent successfully,
 * then cancels itself.
 */
package rhen.taxiandroid.comm

import java.util.TimerTask

import rhen.taxiandroid.protocol.Packet
import rhen.taxiandroid.protocol.PacketClientEventRequest

class PacketSendTask internal constructor(
    private val session: Session,
    private val packet: Packet
) : TimerTask() {

    override fun run() {
        try {
            session.sendPacketAsync(packet)
            if (packet.javaClass == PacketClientEventRequest::class.java) {
                session.clientEvent = null
            }
        } catch (ignored: CommException) {
        }

        cancel()
    }
}
