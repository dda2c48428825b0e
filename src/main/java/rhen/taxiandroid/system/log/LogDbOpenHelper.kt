/*
 * Keeps a rolling log of timestamped text messages in a local SQLite table, one row per message.
 * Callers write with add and read with select, which returns the oldest rows first. The two delete
 * methods trim the table, either by a cutoff time or down to the newest MAX_ROWS rows. add, select
 * and both delete methods catch their own exceptions and log them, so a failing database call
 * leaves the caller with no change rather than an exception.
 */
package rhen.taxiandroid.system.log

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

class LogDbOpenHelper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
    private val tag = "LogDbOpenHelper"

    /**
     * The time is stored as given, so the caller picks its unit; select and both delete methods
     * then order and compare rows by this number.
     */
    fun add(message: String, time: Long) {
        try {
            val db = writableDatabase
            val cv = ContentValues()
            cv.put(COL_MESSAGE, message)
            cv.put(COL_TIME, time)
            db.insert(TABLE, null, cv)
        } catch (e: Exception) {
            Log.e(tag, "add", e)
        }
    }

    /**
     * Runs once, when the database file is first created. The index on the time column serves the
     * ordering and range conditions used by select and both delete methods.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(CREATE_TABLE)
        db.execSQL(CREATE_INDEX)
    }

    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /**
     * Removes every row whose time is at or before the cutoff, inclusive. The cutoff is bound as
     * text, but the column's declared type "long" gives it numeric affinity in SQLite, so the
     * comparison is numeric.
     */
    fun deleteBefore(time: Long) {
        val dt = System.currentTimeMillis()
        try {
            var count: Int = 0
            count = this.writableDatabase.delete(TABLE, "${COL_TIME}<=?", arrayOf(time.toString()))
            Log.d(tag, "delete count = $count")
        } catch (e: Throwable) {
            Log.e(tag, "delete", e)
        }
        Log.d(tag, "delete time= " + (System.currentTimeMillis() - dt))
    }

    // Keeps only the newest MAX_ROWS records.
    fun deleteOutOfDate() {
        val dt = System.currentTimeMillis()
        try {
            var count: Int = 0
            // The subquery takes the time of the row at offset MAX_ROWS in newest-first order,
            // which is the 20001st newest row, and every row at or before that time is deleted.
            // With 20005 rows of distinct times, offset 20000 is the fifth oldest, so five rows go
            // and 20000 remain; rows sharing that exact time go as well. With 20000 rows or fewer
            // the subquery yields NULL, no comparison is true, and nothing is deleted.
            count = this.writableDatabase.delete(
                TABLE, "${COL_TIME} <= (select ${COL_TIME} from ${TABLE} " +
                        "order by ${COL_TIME} desc limit ${MAX_ROWS},1)", emptyArray()
            )
            Log.d(tag, "deleteOutDate count = $count")
        } catch (e: Throwable) {
            Log.e(tag, "deleteOutDate", e)
        }
        Log.d(tag, "deleteOutDate time = " + (System.currentTimeMillis() - dt))
    }

    /**
     * Returns up to limit rows as LogEntry objects, oldest first, and an empty list on any
     * failure.
     */
    fun select(limit: Int): List<LogEntry> {
        val dt = System.currentTimeMillis()
        val messages = ArrayList<LogEntry>()
        try {
            val db = writableDatabase
            var cur: Cursor? = null
            try {
                // SQLite treats a negative LIMIT as no upper bound.
                cur = db.query(TABLE, arrayOf(COL_MESSAGE, COL_TIME), null, null, null, null, COL_TIME, limit.toString())
            } catch (e: Exception) {
                // The table is broken: recreate it
                db.execSQL(DROP_TABLE)
                db.execSQL(CREATE_TABLE)
                db.execSQL(CREATE_INDEX)
            }
            messages.clear()
            // cur is null only after the query failed and the table was rebuilt, so the caller
            // gets an empty list and the old rows are gone.
            if (cur == null) return messages
            if (cur.moveToFirst()) {
                do {
                    val m = cur.getString(cur.getColumnIndex(COL_MESSAGE))
                    val time = cur.getLong(cur.getColumnIndex(COL_TIME))
                    messages.add(LogEntry(m, time))
                } while (cur.moveToNext())
            }
            if (!cur.isClosed) cur.close()
        } catch (e: Exception) {
            Log.e(tag, "select", e)
        }
        Log.d(tag, "select count = " + messages.size)
        Log.d(tag, "select time = " + (System.currentTimeMillis() - dt))
        return messages
    }

    /**
     * The index name is built from these values as loghistory_time_idx.
     */
    companion object {
        private var DB_VERSION = 1
        private var DB_NAME = "limelog"
        private var TABLE = "loghistory"
        private var COL_MESSAGE = "message"
        private var COL_TIME = "time"
        private var MAX_ROWS = 20000

        private var CREATE_TABLE = "create table ${TABLE} (${COL_MESSAGE} text, ${COL_TIME} long)"
        private var CREATE_INDEX = "create index ${TABLE}_${COL_TIME}_idx on ${TABLE} (${COL_TIME})"
        private var DROP_TABLE = "drop table if exists ${TABLE}"
    }
}
