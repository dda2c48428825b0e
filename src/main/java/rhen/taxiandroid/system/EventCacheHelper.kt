/*
 * Stores a single pending client event (event name and order id) in an SQLite table so that it can
 * be restored later. saveEvent empties the table and then inserts the packet, loadEvent reads the
 * event back or returns null, and clearEvents empties the table. All three use this helper's
 * writableDatabase on the shared file.
 */
package rhen.taxiandroid.system

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import org.slf4j.LoggerFactory
import rhen.taxiandroid.protocol.PacketClientEventRequest

/**
 * Shares the database file and version with TaxiStateDatabase, whose table and upgrade steps it
 * applies when it opens the file first. Its own table is created before each save and in loadEvent.
 */
class EventCacheHelper(private val context: Context) :
    SQLiteOpenHelper(
        context,
        TaxiStateDatabase.dbName,
        null,
        TaxiStateDatabase.dbVersion
    ) {
    private val log = LoggerFactory.getLogger(EventCacheHelper::class.java)

    override fun onCreate(db: SQLiteDatabase) {
        TaxiStateDatabase(context).onCreate(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        TaxiStateDatabase(context).onUpgrade(db, oldVersion, newVersion)
    }

    fun saveEvent(packet: PacketClientEventRequest?) {
        // Clearing first keeps only the newest event; a null packet just leaves the table empty.
        clearEvents()
        if (packet != null) {
            val db = writableDatabase
            db.execSQL(CREATE_TABLE_SQL)
            val cv = ContentValues().also { cv ->
                cv.put(COLUMN_EVENT, packet.event)
                cv.put(COLUMN_ORDER_ID, packet.orderid)
            }
            db.insert(TABLE_NAME, null, cv)
            log.info("Сохранение события : $packet")

        }
    }

    fun loadEvent(): PacketClientEventRequest? {
        // The placeholder is replaced by a row's values or by null below, so callers get null when
        // nothing is stored.
        var res: PacketClientEventRequest? = PacketClientEventRequest("",0)
        var database = writableDatabase

        try {
            // This probe query only checks that the table can be read with both columns; if it
            // cannot, the table is dropped and recreated empty, and any saved event is lost.
            database.query(
                TABLE_NAME,
                arrayOf(COLUMN_EVENT, COLUMN_ORDER_ID),
                null,
                null,
                null,
                null,
                null
            ).close()
        } catch (e: Exception) {
            database.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            database.execSQL(CREATE_TABLE_SQL)
        }

        var cursor: Cursor? = null
        try {
            // If this query still fails, cursor stays null and the method returns null.
            cursor = database.query(
                TABLE_NAME,
                arrayOf(COLUMN_EVENT, COLUMN_ORDER_ID),
                null,
                null,
                null,
                null,
                null
            )
        } catch (e: Exception) {

        }
        if (cursor != null && cursor.count != 0) {
            var event : String
            var orderId : Int
            if (cursor.moveToFirst()) {
                // Each row overwrites res, so with several rows the last one read is returned.
                do {
                    event = cursor.getString(cursor.getColumnIndex(COLUMN_EVENT))
                    orderId = cursor.getInt(cursor.getColumnIndex(COLUMN_ORDER_ID))
                    res = PacketClientEventRequest(event,orderId)
                    log.info("Восстановление event : $event")
                } while (cursor.moveToNext())
            }
            if (!cursor.isClosed) {
                cursor.close()
            }
        } else {
            cursor?.close()
            res = null
        }
        return res
    }

    /**
     * Any error, such as the table not existing yet, is swallowed, and the log line is still
     * written.
     */
    fun clearEvents() {
        try {
            this.writableDatabase.delete(TABLE_NAME, null, null)
        } catch (e: Throwable) {
        }
        log.info("Удаление сохраненного события  ")
    }

    companion object {
        private const val TABLE_NAME = "tblevent"
        private const val COLUMN_EVENT = "event"
        private const val COLUMN_ORDER_ID = "orderid"
        /**
         * With "if not exists", running this before every insert costs nothing once the table is
         * there.
         */
        private const val CREATE_TABLE_SQL = ("create table if not exists " + TABLE_NAME + " ( " + COLUMN_EVENT
                + " text, " + COLUMN_ORDER_ID + " integer );")
    }
}
