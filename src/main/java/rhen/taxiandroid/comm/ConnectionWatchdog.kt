/*
 * Background thread that starts itself when constructed and, while no stop is requested and the
 * session state equals 3, checks the session timers about once a second. It sends an echo when
 * nothing was sent for longer than timeoutMs, and asks for a reconnect when nothing was read for
 * longer than pollIntervalMs.
 */
package rhen.taxiandroid.comm

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * поток периодически отправляет эхо и переподключает сессию при таймауте приёма
 */
class ConnectionWatchdog(private val session: Session) : Thread() {
    private val logger: Logger = LoggerFactory.getLogger(
        ConnectionWatchdog::class.java
    )
    @Volatile
    private var stopRequested: Boolean = false

    init {
        start()
    }

    fun requestStop() {
        stopRequested = true
    }

    override fun run() {
        val timeout = session.prefs!!.timeoutMs
        val pollInterval = session.prefs!!.pollIntervalMs

        while (!stopRequested && session.sessionState == 3) {
            // send echo
            if (session.timeSinceSend > timeout) {
                logger.info("Echo request")
                session.sendEcho()
                // Resetting the send time makes the next echo wait another full timeout.
                session.updateSendTime()
            }

            if (session.timeSinceRead > pollInterval) {
                logger.info("Receive Timeout. Reconnecting")
                session.startReconnect()
            }
            try {
                Thread.sleep(1000)
            } catch (ignored: InterruptedException) {
            }

        }
    }

}
