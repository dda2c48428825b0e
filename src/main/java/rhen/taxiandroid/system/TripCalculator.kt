package rhen.taxiandroid.system

import android.content.Context

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule

import org.slf4j.LoggerFactory

import app.gps.meter.GpsMeter
import app.gps.trip.GpsTripTracker

/**
 * Keeps the running meter's counters (GpsMeter.Counters as JSON in private preferences) so that a trip goes on
 * after the app restarts: save as the trip runs, restore once, reset at start and finish.
 */
class TripCalculator(context: Context) {
    private val prefs = context.getSharedPreferences("tripcalculator", Context.MODE_PRIVATE)
    private val mapper = ObjectMapper().registerModule(KotlinModule())
    private val log = LoggerFactory.getLogger(TripCalculator::class.java)

    fun save(tracker: GpsMeter) {
        try {
            prefs.edit().putString(KEY, mapper.writeValueAsString(tracker.getCounters())).apply()
        } catch (e: Exception) {
            log.error("save trip", e)
        }
    }

    fun restore(tracker: GpsTripTracker) {
        try {
            val json = prefs.getString(KEY, null) ?: return
            tracker.setCounters(mapper.readValue(json, GpsMeter.Counters::class.java))
        } catch (e: Exception) {
            log.error("restore trip", e)
        }
    }

    fun reset() {
        prefs.edit().remove(KEY).commit()
    }

    companion object {
        private const val KEY = "counters"
    }
}
