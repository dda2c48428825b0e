/*
 * Stores finished trips as rows of one SQLite table and rebuilds them as TripInfo objects. addTrip
 * flattens each TripInfo into columns through a shared Jackson mapper: money values become
 * doubles, dates become epoch milliseconds and the two nested lists become JSON text. selectTrips
 * reads every row back. When the stored trip list is not valid JSON it falls back to
 * TripMInfoParser, and if the query itself fails it drops and recreates the table. onCreate builds
 * the current schema in one step while onUpgrade adds columns version by version, so the two must
 * be kept in agreement.
 */
package rhen.taxiandroid.system

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import org.slf4j.LoggerFactory
import java.math.BigDecimal
import java.sql.Date
import java.util.Vector
import rhen.taxiandroid.protocol.RoutePartDataList
import rhen.taxiandroid.protocol.TripInfo
import rhen.taxiandroid.protocol.TripMInfo
import rhen.taxiandroid.system.tariff.TripMInfoParser

class TripDbHelper(context: Context) :
    SQLiteOpenHelper(context, databaseName, null, databaseVersion) {

    companion object {
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs. Each new
         * column needs a matching branch there and an entry in createTableSql.
         */
        private var databaseVersion = 8
        private var databaseName = "taxiandroidtripdb2"
        private var tableName = "trips2"

        private var orderIdColumn = "orderId"
        private var costColumn = "cost"
        private var distanceColumn = "distance"
        private var allDistanceColumn = "alldistance"
        private var idlePeriodColumn = "idleperiod"
        private var timeTripColumn = "timetrip"
        private var tariffIdColumn = "idtariff"
        private var tariffNameColumn = "tariffname"
        private var startTimeColumn = "starttime"
        private var endTimeColumn = "endtime"
        private var freeStandColumn = "freestand"
        private var tripMInfoColumn = "tripminfo"
        private var fixSumColumn = "fixsum"
        private var startSumColumn = "startsum"
        private var costFixColumn = "costfix"
        private var costTaxColumn = "costtax"
        private var timeMoveColumn = "timemove"
        private var waitPeriodColumn = "waitperiod"
        private var summGpsTariffGridColumn = "summgpstariffgrid"
        private var uuidColumn = "uuid"
        private var routePartDataListColumn = "routepartdatalist"

        /**
         * Used only by the recovery path in selectTrips, which discards all stored trips.
         */
        private var dropTableSql = "drop table if exists $tableName"
        /**
         * Full current schema for fresh installs. Column names go into the SQL unquoted, and
         * declared types such as long or double only set SQLite type affinity.
         */
        private var createTableSql =
                "create table $tableName (" +
                        "idx integer primary key autoincrement, " +
                        "$orderIdColumn integer, " +
                        "$costColumn double, " +
                        "$distanceColumn double, " +
                        "$allDistanceColumn double, " +
                        "$idlePeriodColumn long, " +
                        "$timeTripColumn long, " +
                        "$tariffIdColumn integer, " +
                        "$tariffNameColumn text, " +
                        "$startTimeColumn long, " +
                        "$endTimeColumn long, " +
                        "$freeStandColumn long," +
                        "$tripMInfoColumn text," +
                        "$fixSumColumn integer," +
                        "$startSumColumn integer," +
                        "$costFixColumn double, " +
                        "$costTaxColumn double," +
                        "$timeMoveColumn long ," +
                        "$waitPeriodColumn long," +
                        "$summGpsTariffGridColumn double," +
                        "$uuidColumn text, " +
                        "$routePartDataListColumn text " +
                        ") ";

    }


    /**
     * The Kotlin module lets Jackson build Kotlin classes through their constructors when the JSON
     * columns are read back.
     */
    private val objectMapper = ObjectMapper().registerModule(KotlinModule())
    private val logger = LoggerFactory.getLogger(TripDbHelper::class.java)

    /**
     * Writes one row per call. Nothing checks for an existing row with the same orderId or uuid,
     * so repeated calls store duplicates.
     */
    fun addTrip(tripInfo: TripInfo) {
        logger.debug("addTrip: $tripInfo")
        try {
            val db = writableDatabase
            val values = ContentValues()
            values.put(orderIdColumn, tripInfo.orderId)
            // BigDecimal is narrowed to double here and rebuilt with BigDecimal.valueOf on read,
            // so for example 150.10 comes back as 150.1.
            values.put(costColumn, tripInfo.cost.toDouble())
            values.put(distanceColumn, tripInfo.distance)
            values.put(allDistanceColumn, tripInfo.allDistance)
            values.put(idlePeriodColumn, tripInfo.idlePeriod)
            values.put(timeTripColumn, tripInfo.timeTrip)
            values.put(tariffIdColumn, tripInfo.tariffIdx)
            values.put(tariffNameColumn, tripInfo.tariffName)
            // Dates are stored as epoch milliseconds and read back into java.sql.Date.
            values.put(startTimeColumn, tripInfo.startTime.time)
            values.put(endTimeColumn, tripInfo.endTime.time)
            values.put(freeStandColumn, tripInfo.freeStand)

            // A serialization failure here only leaves the tripminfo column null; the row is still
            // inserted.
            try {
                val tripMInfoList = TripMInfo.TripMInfoList(ArrayList(tripInfo.tripMList))
                values.put(tripMInfoColumn, objectMapper.writeValueAsString(tripMInfoList))
            } catch (e: Exception) {
                logger.error(e.toString())
            }

            values.put(costFixColumn, tripInfo.cost_fix.toDouble())
            values.put(costTaxColumn, tripInfo.cost_tax.toDouble())
            values.put(timeMoveColumn, tripInfo.timeMove)
            values.put(waitPeriodColumn, tripInfo.waitPeriod)
            values.put(summGpsTariffGridColumn, tripInfo.summgpstariffgrid.toDouble())
            values.put(uuidColumn, tripInfo.uuid)
            try{
                val routePartDataListClass = RoutePartDataList(tripInfo.routePartDataList)
                values.put(routePartDataListColumn, objectMapper.writeValueAsString(routePartDataListClass))
            }catch(e: Exception){
                logger.error(e.toString())
            }

            // SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing,
            // and that result is not checked here. The outer catch covers failures such as the
            // database not opening: it logs at info level and the trip is not stored.
            db.insert(tableName, null, values)
        } catch (e: Exception) {
            logger.info("addTrip: ${e.message}")
        }
    }

    /**
     * Returns all stored rows in whatever order SQLite yields, since the query gives no ordering.
     */
    fun selectTrips(): List<TripInfo> {
        val list = mutableListOf<TripInfo>()

        // A writable handle is needed because the failure path below drops and recreates the
        // table.
        val db = writableDatabase
        val cursor: Cursor? = try {
            db.query(
                tableName,
                arrayOf(
                    orderIdColumn, costColumn, distanceColumn,
                    allDistanceColumn, idlePeriodColumn, timeTripColumn,
                    tariffIdColumn, tariffNameColumn,
                    startTimeColumn, endTimeColumn,
                    freeStandColumn, tripMInfoColumn, fixSumColumn, startSumColumn, costFixColumn,
                    costTaxColumn, timeMoveColumn, waitPeriodColumn, summGpsTariffGridColumn, uuidColumn, routePartDataListColumn
                ), null, null, null, null, null
            )
        } catch (e: Exception) {
            // If the query fails, for example because a listed column is missing, recreating the
            // table discards all stored trips and an empty list is returned.
            logger.error("selectTrip: ${e.message}")
            db.execSQL(dropTableSql)
            db.execSQL(createTableSql)
            logger.info("RecreateTable ")
            null
        }

        list.clear()
        if (cursor == null) return list

        // moveToFirst is false for an empty table, which gives an empty list.
        if (cursor.moveToFirst()) {
            do {
                val json = cursor.getString(cursor.getColumnIndex(tripMInfoColumn))
                var tripMInfoList: Vector<TripMInfo>
                try {
                    // A null list inside the JSON is turned into an exception so it takes the same
                    // fallback as text that is not JSON.
                    tripMInfoList = Vector(
                        objectMapper.readValue(json, TripMInfo.TripMInfoList::class.java).list ?: throw NullPointerException()
                    )
                } catch (e: Exception) {
                    // Not JSON: parse the stored string directly
                    tripMInfoList = TripMInfoParser.parse(json)
                }

                val routeJson = cursor.getString(cursor.getColumnIndex(routePartDataListColumn))
                // Any failure while parsing the route JSON yields an empty route list, so the trip
                // is still returned.
                val routePartDataListInfo = try{
                    objectMapper.readValue(routeJson, RoutePartDataList::class.java ).list
                }catch(e: Exception){
                    logger.error(e.toString())
                    ArrayList()
                }

                // Arguments are positional and follow TripInfo's constructor order, which differs
                // from the column order used in addTrip.
                val tripInfo = TripInfo(
                    BigDecimal.valueOf(cursor.getDouble(cursor.getColumnIndex(costColumn))),
                    cursor.getDouble(cursor.getColumnIndex(distanceColumn)),
                    cursor.getDouble(cursor.getColumnIndex(allDistanceColumn)),
                    cursor.getLong(cursor.getColumnIndex(idlePeriodColumn)),
                    cursor.getLong(cursor.getColumnIndex(timeTripColumn)),
                    Date(cursor.getLong(cursor.getColumnIndex(startTimeColumn))),
                    Date(cursor.getLong(cursor.getColumnIndex(endTimeColumn))),
                    cursor.getInt(cursor.getColumnIndex(orderIdColumn)),
                    cursor.getLong(cursor.getColumnIndex(freeStandColumn)),
                    tripMInfoList,
                    BigDecimal.valueOf(cursor.getDouble(cursor.getColumnIndex(costFixColumn))),
                    BigDecimal.valueOf(cursor.getDouble(cursor.getColumnIndex(costTaxColumn))),
                    cursor.getString(cursor.getColumnIndex(tariffNameColumn)),
                    cursor.getInt(cursor.getColumnIndex(tariffIdColumn)),
                    cursor.getLong(cursor.getColumnIndex(timeMoveColumn)),
                    cursor.getLong(cursor.getColumnIndex(waitPeriodColumn)),
                    BigDecimal.valueOf(cursor.getDouble(cursor.getColumnIndex(summGpsTariffGridColumn))),
                    cursor.getString(cursor.getColumnIndex(uuidColumn)),
                    routePartDataListInfo

                )
                list.add(tripInfo)
                logger.debug("selectTrip: $tripInfo")
            } while (cursor.moveToNext())
        }
        if (!cursor.isClosed) cursor.close()
        return list
    }

    /**
     * Fresh installs get the full version-8 schema here, so onUpgrade runs only for databases
     * created at an earlier version.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(createTableSql)
    }

    /**
     * Applies each version step after oldVersion up to newVersion, in order. For example, going
     * from 3 to 6 runs steps 4, 5 and 6 and adds timemove, waitperiod and summgpstariffgrid. Each
     * ALTER has its own try block, so a column that already exists only prints a stack trace and
     * the remaining steps still run.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        for (i in (oldVersion + 1)..newVersion) {
            // Steps 2 and 3 each add two columns in separate try blocks, so one failing does not
            // stop the other.
            if (i == 2) {
                try {
                    db.execSQL("alter table $tableName add column $fixSumColumn integer;")

                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    db.execSQL("alter table $tableName add column $startSumColumn integer;")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (i == 3) {
                try {
                    db.execSQL("alter table $tableName add column $costFixColumn double;")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    db.execSQL("alter table $tableName add column $costTaxColumn double;")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (i == 4) {
                try {
                    db.execSQL("alter table $tableName add column $timeMoveColumn long;")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (i == 5) {
                try {
                    db.execSQL("alter table $tableName add column $waitPeriodColumn long;")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (i == 6){
                try {
                    db.execSQL("alter table $tableName add column $summGpsTariffGridColumn double;")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (i == 7){
                try {
                    db.execSQL("alter table $tableName add column $uuidColumn text;")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Adding a column in a new version means adding a branch like this one with the next
            // number.
            if (i == 8){
                try{
                    db.execSQL("alter table $tableName add column $routePartDataListColumn text;")
                }catch(e : Exception){
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Empties the table without dropping it; any Throwable is swallowed.
     */
    fun clearTrips() {
        try {
            val db = writableDatabase
            db.delete(tableName, null, null)
        } catch (e: Throwable) {

        }
    }

}
