/*
 * Keeps one saved client state, a PacketClientStateChangedRequest with its OrderRecord, in a
 * single SQLite table so it can be restored later. saveState deletes the table's rows and inserts
 * one new row. loadState first checks that every expected column exists and recreates the table if
 * not, then builds a state from each row it reads. With no usable row it returns a default state
 * whose state is -1. The tariff is written as Jackson JSON into tariff_encrypted, and on reading
 * it falls back to the plain tariff column or to hex-decoded text.
 */
package rhen.taxiandroid.system

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule

import java.math.BigDecimal
import java.util.ArrayList
import java.util.Date

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import rhen.taxiandroid.protocol.AddressRecord
import rhen.taxiandroid.protocol.OrderCostRecord
import rhen.taxiandroid.protocol.OrderRecord
import rhen.taxiandroid.protocol.PacketClientStateChangedRequest
import rhen.taxiandroid.protocol.tariff.TaxometrTariff
import rhen.taxiandroid.system.tariff.TariffParser

/**
 * Both the helper name and the version come from the companion constants. Android calls onCreate
 * for a new database file and onUpgrade when the stored version is lower than DBVERSION.
 */
class TaxiStateDatabase( context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DBVERSION) {
	private val log: Logger
	
	init {
		this.log = LoggerFactory.getLogger(TaxiStateDatabase::class.java)
	}

	override fun onCreate(db: SQLiteDatabase) {
		db.execSQL(CREATE_TABLE_SQL)
	}

	/**
	 * Step i adds the columns that came with moving from version i to i+1, so an upgrade from 3 to
	 * 11 runs steps 3 through 10 in order. There is no branch for step 8, so that step adds
	 * nothing. Each ALTER has its own try, so an error such as an existing column is printed and
	 * the remaining steps still run.
	 */
	override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
		var i = oldVersion
		while (i < newVersion) {
			if (i == 1) {
				try {
					db.execSQL("alter table " + TABLE_NAME + " add " + COL_TARIFF_ENCRYPTED + " TEXT;")
				} catch (e: Exception) {
					e.printStackTrace()
				}

			}
			if (i == 2) {
				try {
					db.execSQL("alter table " + TABLE_NAME + " add " + COL_PHONE + " TEXT;")
				} catch (e: Exception) {
					e.printStackTrace()
				}

			}
			if (i == 3) {
				try {
					db.execSQL("alter table " + TABLE_NAME + " add " + COL_SUMMA_TARIF_GRID + " double;")
				} catch (e: Exception) {
					e.printStackTrace()
				}

			}
			if (i == 4) {
				try {
					db.execSQL("alter table " + TABLE_NAME + " add " + COL_ADDRESS_LIST + " TEXT;")
				} catch (e: Exception) {
					e.printStackTrace()
				}

			}
			if (i == 5) {
				try {
					db.execSQL(
						"alter table " + TABLE_NAME + " add " + COL_IS_BONUS_TRIP + " integer;"
					)
				} catch (e: Exception) {
					e.printStackTrace()
				}

				try {
					db.execSQL("alter table " + TABLE_NAME + " add " + COL_PAYMENT_TYPE + " integer;")
				} catch (e: Exception) {
					e.printStackTrace()
				}

			}
			if (i == 6) {
				try {
					db.execSQL("alter table " + TABLE_NAME + " add " + COL_IDX_DISTRICT + " integer;")
				} catch (e: Exception) {
					e.printStackTrace()
				}

			}
			if (i == 7) {
				try {
					db.execSQL(
						"alter table " + TABLE_NAME + " add " + COL_CAN_CLIENT_LATE + " integer;"
					)
				} catch (e: Exception) {
					e.printStackTrace()
				}

				try {
					db.execSQL(
						"alter table " + TABLE_NAME + " add " + COL_CAN_TAX_WAIT_TIME + " integer;"
					)
				} catch (e: Exception) {
					e.printStackTrace()
				}

				try {
					db.execSQL(
						"alter table " + TABLE_NAME + " add " + COL_CAN_CANCEL_ORDER + " integer;"
					)
				} catch (e: Exception) {
					e.printStackTrace()
				}

			}

			if (i == 9) {
				try {
					db.execSQL("alter table " + TABLE_NAME + " add " + COL_CAN_CANCEL_ORDER_TIMESTAMP + " long;")
				} catch (e: Exception) {
					e.printStackTrace()
				}

			}

            if (i == 10) {
                try {
                    db.execSQL("alter table " + TABLE_NAME + " add " + COL_CAN_CANCEL_ORDER_UNTIL_TIMESTAMP + " long;")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

			i++
		}
	}

	/**
	 * Example: on an empty table the method returns state -1, substate 0, and an order with idx 0,
	 * null tariff and empty strings.
	 */
	fun loadState(): PacketClientStateChangedRequest {
		var orderRecord = OrderRecord(
            0,  "", "", "",
            "", "", Date(), -1, 0,
            "", Date(),  "", 0.0, 0.0, false, false, Date(), 0, "", 0, 0,
            null, 0, false, false,
            BigDecimal.ZERO, BigDecimal.ZERO, false, 0, "", ArrayList<AddressRecord>(), "",
            BigDecimal.ZERO, 0, OrderCostRecord(), false, false, false, 0, "", 0L, 0L
		)


		var st = PacketClientStateChangedRequest( -1, 0,0,"", false, 0.0, 0,"", orderRecord)
		val db = this.getWritableDatabase()
		// a table without all the expected columns is recreated
		try {
			// This query is only a probe and is closed at once. Dropping the table also loses the
			// stored row, so the read below finds an empty table and returns the default state.
			db.query(
                TABLE_NAME, arrayOf<String>(
                    COL_STATE,
                    COL_ORDER_ID,
                    COL_COMMENT,
                    COL_FROM,
                    COL_TO,
                    COL_TARIFF,
                    COL_TARIFF_ENCRYPTED,
                    COL_FIO,
                    COL_PHONE_CAT,
                    COL_NAME_LOGO, COL_SUMMA_TARIF_GRID,
                    COL_WAITING,
                    COL_DISTANCE,
                    COL_END_TIME,
                    COL_FINISH_ORDER_TIME,
                    COL_STATUS_COMPLETE, COL_SUB_STATE,
                    COL_NOT_SEND_EVENT,
                    COL_MAX_CREDIT,
                    COL_MAX_CREDIT_PERCENT,
                    COL_PHONE,
                    COL_ADDRESS_LIST, COL_IS_BONUS_TRIP, COL_PAYMENT_TYPE, COL_IDX_DISTRICT,
                    COL_CAN_CLIENT_LATE,
                    COL_CAN_TAX_WAIT_TIME, COL_CAN_CANCEL_ORDER,
                    COL_CAN_CANCEL_ORDER_TIMESTAMP,
                    COL_CAN_CANCEL_ORDER_UNTIL_TIMESTAMP
                )
                , null, null, null, null, null).close()
		} catch (ex: Exception) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME)
			db.execSQL(CREATE_TABLE_SQL)
		}

		val cursor: Cursor
		try {
			cursor = db.query(
                TABLE_NAME, arrayOf<String>(
                    COL_STATE, COL_ORDER_ID, COL_COMMENT, COL_FROM, COL_TO, COL_TARIFF,
                    COL_TARIFF_ENCRYPTED, COL_FIO, COL_PHONE_CAT, COL_NAME_LOGO, COL_SUMMA_TARIF_GRID,
                    COL_WAITING, COL_DISTANCE, COL_END_TIME, COL_FINISH_ORDER_TIME,
                    COL_STATUS_COMPLETE, COL_SUB_STATE, COL_NOT_SEND_EVENT, COL_MAX_CREDIT,
                    COL_MAX_CREDIT_PERCENT, COL_PHONE, COL_ADDRESS_LIST, COL_IS_BONUS_TRIP,
                    COL_PAYMENT_TYPE, COL_IDX_DISTRICT, COL_CAN_CLIENT_LATE, COL_CAN_TAX_WAIT_TIME,
                    COL_CAN_CANCEL_ORDER, COL_CAN_CANCEL_ORDER_TIMESTAMP,
                    COL_CAN_CANCEL_ORDER_UNTIL_TIMESTAMP
                ), null, null, null, null, null)
		} catch (ex: Exception) {
			// If even the recreated table cannot be queried, the default state is returned.
			return st
		}

		// An empty table returns the default state after closing the cursor.
		if (cursor == null || cursor!!.getCount() == 0) {
			cursor.close()
			return st
		}

		// Each row replaces orderRecord and st, so the last row read wins. saveState clears the
		// table before inserting, so normally there is one row.
		if (cursor!!.moveToFirst()) {
			do {
				val idx = cursor!!.getInt(cursor!!.getColumnIndex(COL_ORDER_ID))
				val comment = cursor!!.getString(cursor!!.getColumnIndex(COL_COMMENT))
				val from = cursor!!.getString(cursor!!.getColumnIndex(COL_FROM))
				val to = cursor!!.getString(cursor!!.getColumnIndex(COL_TO))
				var tariffStr = cursor!!.getString(cursor!!.getColumnIndex(COL_TARIFF))
                var tariff: TaxometrTariff
				// A non-empty plain tariff column is parsed directly. saveState never writes that
				// column, so only rows that already hold it take this branch.
				if (tariffStr != null && "" != tariffStr) {
					tariff = TariffParser.parse(tariffStr)
				} else {
					tariffStr = cursor!!.getString(cursor!!.getColumnIndex(COL_TARIFF_ENCRYPTED))
					// COL_TARIFF_ENCRYPTED is first read as Jackson JSON, which is the form
					// saveState writes. If that fails, the text goes through TariffParser.decodeHex
					// and then parse.
					try {
						val om = ObjectMapper()
						om.registerModule(KotlinModule())
						tariff = om.readValue(tariffStr, TaxometrTariff::class.java)
					} catch (e: Exception) {
						log.error(
							e.toString()
						)
						// Reached only when the JSON read throws. The exception text is logged
						// before this fallback runs.
						val line = TariffParser.decodeHex(tariffStr!!)
						tariff = TariffParser.parse(line)
					}

				}
				val fio = cursor!!.getString(cursor!!.getColumnIndex(COL_FIO))
				val phonecat = cursor!!.getString(cursor!!.getColumnIndex(COL_PHONE_CAT))
				val logo = cursor!!.getString(cursor!!.getColumnIndex(COL_NAME_LOGO))
				val waiting = cursor!!.getInt(cursor!!.getColumnIndex(COL_WAITING))
				val distance = cursor!!.getInt(cursor!!.getColumnIndex(COL_DISTANCE))
				val endtime = cursor!!.getLong(cursor!!.getColumnIndex(COL_FINISH_ORDER_TIME))
				// finishordertime holds epoch milliseconds, as saveState writes them with
				// getTime().
				val finishordertime = Date(endtime)
				val statuscomplete = cursor!!.getString(cursor!!.getColumnIndex(COL_STATUS_COMPLETE))
				// saveState stores maxcredit as a double, so the BigDecimal comes back with double
				// precision. For example, a saved 150.5 reads back as 150.5.
				val maxcredit = BigDecimal.valueOf(
					cursor!!.getDouble(
						cursor!!.getColumnIndex(
                            COL_MAX_CREDIT
                        )
					)
				)
				val maxcreditpercent = BigDecimal.valueOf(
					cursor!!.getDouble(
						cursor!!.getColumnIndex(
                            COL_MAX_CREDIT_PERCENT
                        )
					)
				)
				val orderPhone = cursor!!.getString(cursor!!.getColumnIndex(COL_PHONE))
				val addressListStr = cursor!!.getString(cursor!!.getColumnIndex(COL_ADDRESS_LIST))
                // The text was made by AddressRecord.packToStr with the same Base64Coder instance,
                // and parseFromStr reverses it.
                val addressList: List<AddressRecord> =  AddressRecord.parseFromStr(
                    addressListStr,
                    Base64Coder.getOrCreateInstance()
                )
				// ContentValues stores Kotlin booleans as 1 or 0. This flag is read as true only
				// for exactly 1, while the three flags below treat any non-zero value as true.
				val isBonusTrip = cursor!!.getInt(cursor!!.getColumnIndex(COL_IS_BONUS_TRIP)) == 1
				val paymentType = cursor!!.getInt(cursor!!.getColumnIndex(COL_PAYMENT_TYPE))
				val idxDistrict = cursor!!.getInt(cursor!!.getColumnIndex(COL_IDX_DISTRICT))
				val canClientLate =
					cursor!!.getInt(cursor!!.getColumnIndex(COL_CAN_CLIENT_LATE)) != 0
				val canTaxWaitTime =
					cursor!!.getInt(cursor!!.getColumnIndex(COL_CAN_TAX_WAIT_TIME)) != 0
				val canCancelOrder =
					cursor!!.getInt(cursor!!.getColumnIndex(COL_CAN_CANCEL_ORDER)) != 0
				val timestampCancelOrderEnabled =
					cursor!!.getLong(cursor!!.getColumnIndex(COL_CAN_CANCEL_ORDER_TIMESTAMP))

                val timestampCancelOrderUntil =
                    cursor!!.getLong(cursor!!.getColumnIndex(COL_CAN_CANCEL_ORDER_UNTIL_TIMESTAMP))

				// Fields that are not stored are rebuilt with fixed values: the current Date, zero
				// coordinates, false, empty strings, ZERO cost and a new OrderCostRecord.
				orderRecord = OrderRecord(
                    idx, phonecat, from, to, fio, comment, Date(), waiting, distance,
                    logo, finishordertime, statuscomplete, 0.0, 0.0, false, false, Date(), 0, "", 0, 0,
                    tariff, 0, false, false,
                    maxcredit, maxcreditpercent, isBonusTrip, paymentType, orderPhone, addressList, "",
                    BigDecimal.ZERO, idxDistrict, OrderCostRecord(), canClientLate, canTaxWaitTime,
                    canCancelOrder, 0, "", timestampCancelOrderEnabled, timestampCancelOrderUntil
				)

				val state = cursor!!.getInt(cursor!!.getColumnIndex(COL_STATE))
				val substate = cursor!!.getInt(cursor!!.getColumnIndex(COL_SUB_STATE))

				// The photo inspection state is not stored, so it comes back as 0.
				st = PacketClientStateChangedRequest(
                    state,
                    0,
                     substate,
                    "",
                    false,
                    0.0,
                    0,
                    "",
                    orderRecord
				)

				log.info("Восстановление cтатуса : " + st)
			} while (cursor!!.moveToNext())
		}

		// This close runs only on the read path. The early returns above close the cursor or never
		// open one.
		if (!cursor!!.isClosed()) {
			cursor!!.close()
		}

		return st
	}

	/**
	 * Replaces the stored state with exactly the given one. A failed delete is ignored, and the
	 * insert still runs.
	 */
	fun saveState(st: PacketClientStateChangedRequest) {
		val db = this.getWritableDatabase()
		try {
			db.delete(TABLE_NAME, null, null)
		} catch (ex: Exception) {
		}

		val cv = ContentValues()
		cv.put(COL_STATE, st.state)
		cv.put(COL_ORDER_ID, st.orderRecord.idx)
		cv.put(COL_COMMENT, st.orderRecord.comment)
		cv.put(COL_FROM, st.orderRecord.from)
		cv.put(COL_TO, st.orderRecord.to)

		// If JSON serialization throws, the error is logged and the row is inserted without
		// tariff_encrypted. loadState reads the tariff only from this column or the plain tariff
		// column.
		try {
			val om = ObjectMapper()
			om.registerModule(KotlinModule())
			val str = om.writeValueAsString(st.orderRecord.tariff)
			cv.put(COL_TARIFF_ENCRYPTED, str)
		} catch (e: Exception) {
			log.error(e.toString())
		}

		cv.put(COL_FIO, st.orderRecord.fio)
		cv.put(COL_PHONE_CAT, st.orderRecord.phoneCat)
		cv.put(COL_NAME_LOGO, st.orderRecord.nameLogo)
		cv.put(COL_WAITING, st.orderRecord.waiting)
		cv.put(COL_DISTANCE, st.orderRecord.distance)
		// Stored as epoch milliseconds, which loadState turns back into a Date.
		cv.put(COL_FINISH_ORDER_TIME, st.orderRecord.finishOrderTime.getTime())
		cv.put(COL_STATUS_COMPLETE, st.orderRecord.statusComplete)
		cv.put(COL_SUB_STATE, st.subState)
		// Both credit values lose any precision a double cannot hold.
		cv.put(COL_MAX_CREDIT, st.orderRecord.maxcredit.toDouble())
		cv.put(COL_MAX_CREDIT_PERCENT, st.orderRecord.maxcredit_percent.toDouble())
		cv.put(COL_PHONE, st.orderRecord.phone)
		// Packed into one string column. loadState decodes it with AddressRecord.parseFromStr.
		cv.put(COL_ADDRESS_LIST, AddressRecord.packToStr(st.orderRecord.addressList, Base64Coder.getOrCreateInstance()))
		cv.put(COL_IS_BONUS_TRIP, st.orderRecord.isbonustrip)
		cv.put(COL_PAYMENT_TYPE, st.orderRecord.paymenttype)
		cv.put(COL_IDX_DISTRICT, st.orderRecord.idxDistrict)

		cv.put(COL_CAN_CLIENT_LATE, st.orderRecord.isCanClientLate)
		cv.put(COL_CAN_TAX_WAIT_TIME, st.orderRecord.isCanTaxWaitTime)
		cv.put(COL_CAN_CANCEL_ORDER, st.orderRecord.isCanCancelOrder)
		cv.put(
            COL_CAN_CANCEL_ORDER_TIMESTAMP,
            st.orderRecord.timestampCancelOrderEnabled
        )
		cv.put(
			COL_CAN_CANCEL_ORDER_UNTIL_TIMESTAMP,
            st.orderRecord.timestampShowcancelordertimeUntil
		)

		// summatarifgrid2, endtime and notsendevent are never set here, so they stay null in the
		// new row.
		db.insert(TABLE_NAME, null, cv)
		log.info("Сохранение cтатуса : " + st)
	}

	/**
	 * dbName and dbVersion make the private name and version readable outside the class.
	 */
	companion object {
		val dbName: String
			get() {
				return DB_NAME
			}

		val dbVersion: Int
			get() {
				return DBVERSION
			}
		/**
		 * When this is raised, onUpgrade runs from the old number. A new column therefore needs a
		 * step for the old version, a place in CREATE_TABLE_SQL, and an entry in both column lists
		 * in loadState.
		 */
		private val DBVERSION = 11
		private val DB_NAME = "taxiandroidstatedb"
		private val TABLE_NAME = "tblstateclient"
		private val COL_STATE = "stateclient"
		private val COL_ORDER_ID = "orderid"
		private val COL_COMMENT = "commenttxt"
		private val COL_FROM = "fromtxt"
		private val COL_TO = "totxt"
		private val COL_TARIFF = "tariff"
		private val COL_TARIFF_ENCRYPTED = "tariff_encrypted"
		private val COL_FIO = "fio"
		private val COL_PHONE_CAT = "phonecat"
		private val COL_NAME_LOGO = "namelogo"
		private val SUMMA_TARIF_GRID_KEY = "summatarifgrid"
		private val COL_SUMMA_TARIF_GRID = "summatarifgrid2"
		private val COL_WAITING = "waiting"
		private val COL_DISTANCE = "distance"
		private val COL_END_TIME = "endtime"
		private val COL_FINISH_ORDER_TIME = "finishordertime"
		private val COL_STATUS_COMPLETE = "statuscomplete"
		private val COL_SUB_STATE = "substateclient"
		private val COL_NOT_SEND_EVENT = "notsendevent"
		private val COL_MAX_CREDIT = "maxcredit"
		private val COL_MAX_CREDIT_PERCENT = "maxcredit_percent"
		private val COL_PHONE = "phone"
		private val COL_ADDRESS_LIST = "addresslist"
		private val COL_IS_BONUS_TRIP = "isbonustrip"
		private val COL_PAYMENT_TYPE = "paymenttype"
		private val COL_IDX_DISTRICT = "idxdistrict"
		private val COL_CAN_CLIENT_LATE = "canclientlate"
		private val COL_CAN_TAX_WAIT_TIME = "cantaxwaittime"
		private val COL_CAN_CANCEL_ORDER = "canCancelOrder"
		private val COL_CAN_CANCEL_ORDER_TIMESTAMP = "canCancelOrderTimestamp"
		private val COL_CAN_CANCEL_ORDER_UNTIL_TIMESTAMP = "canCancelOrderUntilTimestamp"
		/**
		 * The column names here must match the COL_ constants. The table already has every column
		 * up to version 11, so a database created fresh needs no upgrade steps.
		 */
		private val CREATE_TABLE_SQL = "create table tblstateclient (idx integer primary key autoincrement, stateclient integer, orderid integer, commenttxt TEXT, fromtxt TEXT, totxt TEXT, tariff TEXT, tariff_encrypted TEXT, fio TEXT, phonecat TEXT, namelogo TEXT, summatarifgrid2 double, waiting integer, distance integer, endtime TEXT, finishordertime long, statuscomplete TEXT, substateclient integer, notsendevent TEXT,maxcredit double, maxcredit_percent double,phone TEXT, addresslist TEXT, isbonustrip integer, paymenttype integer, idxdistrict integer, canclientlate integer, cantaxwaittime integer, canCancelOrder integer, canCancelOrderTimestamp long, canCancelOrderUntilTimestamp long );"
	}
}
