/*
 * Queues finished trips, stores them with TripDbHelper, and retries sending them through the
 * Session on a Timer every sendPeriod milliseconds. addTrip writes each trip both to storage and
 * to the in-memory list. Every send rewrites storage so it holds only the trips that failed. All
 * changes to the list and to storage happen under one lock.
 */
package rhen.taxiandroid.system

import android.content.Context

import java.util.ArrayList
import java.util.Timer

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import rhen.taxiandroid.comm.Session
import rhen.taxiandroid.protocol.TripInfo

class TripSender(context: Context) {
    private val tripStorage: TripDbHelper

    private val legacyTripStorage: LegacyTripDbHelper
    private val sendTimer: Timer
    /**
     * Milliseconds, used both as the first delay and as the repeat period.
     */
    private var sendPeriod: Int = 10000
    private val session: Session
    private val lock = Any()
    private var pendingTrips: MutableList<TripInfo> = ArrayList()
    val log: Logger

    init {
        log = LoggerFactory.getLogger(TripSender::class.java)
        // The Context must also be a Session, or this cast throws ClassCastException.
        session = context as Session
        tripStorage = TripDbHelper(context)
        // Trips left unsent before a restart are sent with those added later.
        pendingTrips = ArrayList(tripStorage.selectTrips())
        legacyTripStorage = LegacyTripDbHelper(context)
        sendTimer = Timer()
        sendTimer.schedule(
            TripSendTimerTask(this),
            sendPeriod.toLong(), sendPeriod.toLong() // устанавливаем периодичность отправки
        )
    }

    /**
     * Runs on each timer tick. Sends are attempted under the lock, so addTrip waits until the pass
     * ends.
     */
    fun sendTrips() {

        // trips are sent only in session state 3
        if (session.sessionState != 3) {
            return
        }
        synchronized(lock) {
            log.debug("timerSendTrips() (tripList.size()=" + pendingTrips.size + ")")
            // An empty list is reloaded from storage, picking up trips stored while the list was
            // empty.
            if (pendingTrips.size == 0) {
                pendingTrips = ArrayList(tripStorage.selectTrips())
            }

            val unsentTrips = ArrayList<TripInfo>()
            for (trip in pendingTrips) {
                log.debug("trySendTrip from List: $trip")
                val ok = session.sendTripFinished(trip)
                if (!ok) {
                    unsentTrips.add(trip)
                }
            }

            // Storage is cleared and then refilled with the trips that failed. The legacy store is
            // emptied on every pass that gets this far.
            tripStorage.clearTrips()
            legacyTripStorage.clearTrips()
            for (trip in unsentTrips) {
                tripStorage.addTrip(trip)
            }

            pendingTrips = unsentTrips
        }
    }

    fun addTrip(trip: TripInfo) {
        synchronized(lock) {
            tripStorage.addTrip(trip)
            pendingTrips.add(trip)
        }
    }

    /**
     * Checks stored trips, not the in-memory list, by comparing uuid with the token.
     */
    fun hasTrip(tripToken: String): Boolean {
        synchronized(lock) {
            for (trip in tripStorage.selectTrips()) {
                if (tripToken == trip.uuid) {
                    return true
                }
            }
            return false
        }
    }
}
