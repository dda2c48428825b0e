/*
 * One-shot timer task that sends its packet through the session, shows a short error message if
 * sending throws CommException, and then cancels itself.
 */
package rhen.taxiandroid.comm

import java.util.TimerTask

import rhen.taxiandroid.protocol.Packet
import rhen.taxiandroid.protocol.PacketClientEventRequest

class PacketSendErrorTask internal constructor(
    private val session: Session,
    private val packet: Packet
) : TimerTask() {

    override fun run() {
        try {
            session.sendPacketAsync(packet)
            // This is an exact class match, so subclasses of PacketClientEventRequest leave
            // clientEvent set; it is also skipped when sending throws.
            if (packet.javaClass == PacketClientEventRequest::class.java) {
                session.clientEvent = null
            }
        } catch (e: CommException) {
            session.showShortMessage(
                "Ошибка", "Произошла ошибка при отправке данных"
            )
        }

        cancel()
    }
}
