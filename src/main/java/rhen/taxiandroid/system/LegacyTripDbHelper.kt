/*
 * Opens a separate SQLite file at schema version 1 and offers only a way to empty its trips table.
 * The open callbacks are empty, so this helper never creates or alters that table itself.
 */
package rhen.taxiandroid.system

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import org.slf4j.LoggerFactory

class LegacyTripDbHelper(context: Context) :
    SQLiteOpenHelper(context, databaseName, null, databaseVersion) {

    companion object {
        private var databaseVersion = 1
        private var databaseName = "taxiandroidtripdb"
        private var tableName = "trips"

        private const val orderIdColumn = "orderId"
        private const val costColumn = "cost"
        private const val distanceColumn = "distance"
        private const val allDistanceColumn = "alldistance"
        private const val idlePeriodColumn = "idleperiod"
        private const val timeTripColumn = "timetrip"
        private const val tariffIdColumn = "idtariff"
        private const val startTimeColumn = "starttime"
        private const val endTimeColumn = "endtime"
        private const val freeStandColumn = "freestand"
    }

    private val logger = LoggerFactory.getLogger(LegacyTripDbHelper::class.java)

    /**
     * Deletes every row of the table. Any Throwable, such as a missing table or a file that cannot
     * be opened, is caught and dropped, so callers get no sign of failure.
     */
    fun clearTrips() {
        try {
            val db = writableDatabase
            db.delete(tableName, null, null)
        } catch (e: Throwable) {
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

}
