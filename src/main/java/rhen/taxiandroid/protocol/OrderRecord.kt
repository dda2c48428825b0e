/*
 * Holds one order's fields and converts them to and from a MapDataWrapper, storing each field
 * under its own key name with the caller's index appended. write and the companion's read use
 * matching key names and the same index, so a record written at index n is rebuilt by
 * read(content, n), and keys that are absent fall back to fixed defaults. The tariff, the cost and
 * the address list are written and read by TaxometrTariff, OrderCostRecord and AddressRecord. The
 * companion also holds payment constants, an empty placeholder record and a two-digit formatting
 * helper.
 */
package rhen.taxiandroid.protocol

import java.math.BigDecimal
import java.util.ArrayList
import java.util.Date

import rhen.taxiandroid.protocol.tariff.TaxometrTariff

/**
 * Most fields are read-only, but tariff, priority and fiscalUrl are var and can change after
 * construction; priority is not stored by write, and read always sets it to 0.
 */
data class OrderRecord(val idx:Int, val phoneCat:String,
                  val from:String, val to:String,
                  val fio:String, val comment:String,
                  val endTime:Date, val waiting:Int,
                  val distance:Int, val nameLogo:String,
                  val finishOrderTime: Date,
                  val statusComplete:String, val latitude:Double, val longitude:Double,
                  val takenreserve:Boolean,
                  val predvar:Boolean, val predvarEndTime: Date,
                  val color:Int,
                  val waitingList:String,
                  val rating:Int, val ratingCnt:Int,
                  var tariff: TaxometrTariff?,
                  var priority:Int = 0, val zagorodFrom:Boolean = false,
                  val zagorodTo:Boolean = false,
                  val maxcredit:BigDecimal,
                  val maxcredit_percent:BigDecimal,
                  val isbonustrip:Boolean,
                  val paymenttype:Int,
                  val phone:String,
                  val addressList:List<AddressRecord>,
                  val fineInfo:String,
                  val arrivingTimeMinutes:BigDecimal,
					val idxDistrict:Int,
                    val orderCostRecord: OrderCostRecord,
                  val isCanClientLate:Boolean,
                  val isCanTaxWaitTime:Boolean,
                  val isCanCancelOrder:Boolean,
                  val paymentStatus:Int,
                  var fiscalUrl:String,val timestampCancelOrderEnabled:Long,
                  val timestampShowcancelordertimeUntil:Long

) {
    // Combines the cancel flag with an optional deadline: the result is false whenever
    // isCanCancelOrder is false, and otherwise depends on timestampShowcancelordertimeUntil
    // compared with the caller's timestamp.
    fun isCanCancelOrderWithTime(nowTimestamp:Long):Boolean {
        var res = isCanCancelOrder
        if (!res) {
            return false // запрет на отмену
        } else {
            // A deadline of 0 means no time limit, so the flag alone decides, and the result is
            // true here.
            if (timestampShowcancelordertimeUntil == 0L) {
                return res
            } else {
                // Strict comparison: with a deadline of 1000, a now of 999 gives true and a now of
                // 1000 gives false.
                if (timestampShowcancelordertimeUntil > nowTimestamp) {
                    return res
                } else {
                    return false
                }
            }
        }
    }


    // Each key is the field name followed by the index, so with index 3 idx goes under "idx3".
    // This lets several orders share one map as long as each has its own index, and every key here
    // must match the one read uses.
    fun write(content: MapDataWrapper, index: Int) {
        content.putInt("idx" + index, idx)
        content.putString("from" + index, from)
        content.putString("to" + index, to)
        content.putString("fio" + index, fio)
        content.putString("comment" + index, comment)
        content.putString("phoneCat" + index, phoneCat)
        content.putDateTime("endTime" + index, endTime)
        content.putInt("waiting" + index, waiting)
        content.putInt("distance" + index, distance)
        content.putString("namelogo" + index, nameLogo)
        content.putDateTime("finishOrderTime" + index, finishOrderTime)
        content.putString("statusComplete" + index, statusComplete)
        content.putDouble("latitude" + index, latitude)
        content.putDouble("longitude" + index, longitude)
        content.putBool("takenreserve" + index, takenreserve)
        content.putBool("predvar" + index, predvar)
        content.putDateTime("predvarEndTime" + index, predvarEndTime)
        content.putInt("color" + index, color)
        content.putString("waitingList" + index, waitingList)
        content.putInt("rating" + index, rating)
        content.putInt("ratingCnt" + index, ratingCnt)
        // The tariff uses the index followed by "1" as its suffix, so index 2 gives "21"; read
        // builds the same suffix, and tariff may be null.
        TaxometrTariff.writeUniversalInternal(content, "${index}1", tariff)
        content.putBool("zagorodfrom"+index, zagorodFrom)
        content.putBool("zagorodto" + index, zagorodTo)
        content.putBigDecimal("maxcredit" + index, maxcredit)
        content.putBigDecimal("maxcredit_percent" + index, maxcredit_percent)
        content.putBool("isbonustrip" + index, isbonustrip)
        content.putInt("paymenttype" + index, paymenttype)
        content.putString("phone" + index, phone)
        // The address list is packed into one string with the pass-through coder, so the addresses
        // are stored without any encoding step.
        val adrToListStr = AddressRecord.packToStr(addressList, dumpCoder)
        content.putString("adrtolist" + index, adrToListStr)
        content.putString("fineinfo" + index, fineInfo)
        content.putBigDecimal("arrivingTimeMinutes" + index, arrivingTimeMinutes)
        content.putInt("idxDistrict" + index, idxDistrict)

        // The cost record writes its own keys for the same index, and OrderCostRecord.read in read
        // must get the same index.
        OrderCostRecord.write(content, index, orderCostRecord)
        content.putBool("canClientLate" + index, isCanClientLate)

        content.putBool("canTaxWaitTime" + index, isCanTaxWaitTime)
        content.putBool("canCancelOrder" + index, isCanCancelOrder)
        content.putInt("paymentStatus" + index, paymentStatus)
        content.putString("fiscalUrl" + index, fiscalUrl)
        content.putLong("timestampCancel" + index, timestampCancelOrderEnabled)
        content.putLong("timestampShowcancelordertimeUntil" + index, timestampShowcancelordertimeUntil)
    }

    // Both directions return the input unchanged, so packToStr and parseFromStr work on the raw
    // address text.
    private class DumpCoder(): AddressRecord.ICoder {
        override fun encode(in_: String): String {
            return in_
        }

        override fun decode(in_: String): String {
            return in_
        }
    }
    companion object {
        const val PAYMENTTYPE_CASH = 0
        const val PAYMENTTYPE_DOG = 1
        const val PAYMENTTYPE_CARD = 2

        const val PAYMENTSTATUS_PAYEDBYCARD_DIRECT = 3
        const val PAYMENTSTATUS_PAYEDBYCARD = 2
        const val PAYMENTSTATUS_AWAITINGPAYMENT = 1
        const val PAYMENTSTATUS_CASH = 4

        /**
         * One shared instance, used by both write and read, because the coder keeps no state.
         */
        private val dumpCoder = DumpCoder()
        /**
         * An empty order filled with zeros, empty strings, a null tariff and an idxDistrict of -1.
         * Its three Date values are fixed once, when the companion is initialised, and the
         * waitingList is "1", which differs from read's default.
         */
        public val NullOrderRecord = OrderRecord(0, "", "", "",
                "", "", Date(), 0, 0, "", Date(), "",
                0.0, 0.0, false,
                false, Date(),
                0, "1", 0, 0, null, 0, false,
                false, BigDecimal.ZERO,
                BigDecimal.ZERO,
                false, 0,
                "", ArrayList<AddressRecord>(),
                "",
                BigDecimal.ZERO,
                -1,
                OrderCostRecord(BigDecimal.ZERO, OrderCostType.UNKNOWN),
                false, false, false, 0, "", 0L, 0L)

        /**
         * Rebuilds the order stored under this index. Any missing key falls back to the default
         * given with it, so reading an index that was never written still returns a record, with
         * idx and idxDistrict both -1.
         */
        fun read(content: MapDataWrapper, index: Int ): OrderRecord {
            val idx = content.getInt("idx" + index, -1)
            val from = content.getString("from" + index, "")
            val to = content.getString("to" + index, "")
            val fio = content.getString("fio" + index, "")
            val comment = content.getString("comment" + index, "")
            val phoneCat = content.getString("phoneCat" + index, "")
            val endTime = content.getDateTime("endTime" + index, Date())
            val waiting = content.getInt("waiting" + index, 0)
            val distance = content.getInt("distance" + index, 0)
            val nameLogo = content.getString("namelogo" + index, "")
            val finishOrderTime = content.getDateTime("finishOrderTime" + index,Date())
            val statusComplete = content.getString("statusComplete" + index, "")
            val latitude = content.getDouble("latitude" + index, 0.0)
            val longitude = content.getDouble("longitude" + index, 0.0)
            val takenReserve = content.getBool("takenreserve" + index, false)
            val predvar = content.getBool("predvar" + index, false)
            val predvarEndTime = content.getDateTime("predvarEndTime" + index, Date())
            val color = content.getInt("color" + index, 0)
            // When the key is absent this fixed list string is used, unlike the "1" in
            // NullOrderRecord.
            val waitingList = content.getString("waitingList" + index, "1,3,5,7,9")
            val rating = content.getInt("rating" + index, 0)
            val ratingCnt = content.getInt("ratingCnt" + index, 0)
            // The suffix must match write's "${index}1", or the tariff written there is not found.
            val tariff = TaxometrTariff.readUniversalInternal(content, "${index}1")
            val zagorodfrom = content.getBool("zagorodfrom"+index, false)
            val zagorodto = content.getBool("zagorodto" + index, false)
            val maxcredit = content.getBigDecimal("maxcredit" + index, BigDecimal.ZERO)
            val maxcredit_percent = content.getBigDecimal("maxcredit_percent" + index, BigDecimal.ZERO)
            val isbonustrip = content.getBool("isbonustrip" + index, false)
            val paymenttype = content.getInt("paymenttype" + index, 0)
            val phone = content.getString("phone" + index, "")
            val adrToListStr = content.getString("adrtolist" + index, "")
            // Parsing uses the same pass-through coder as packing, so a string written by write
            // comes back as the same list.
            val adrToListArr = AddressRecord.parseFromStr(adrToListStr, dumpCoder)
            val fineinfo = content.getString("fineinfo" + index, "")
            val arrivingTimeMinutes = content.getBigDecimal("arrivingTimeMinutes" + index, BigDecimal.ZERO)
            val idxDistrict = content.getInt("idxDistrict" + index, -1)
            val isCanClientLate = content.getBool("canClientLate" + index, false)
            val isCanTaxWaitTime = content.getBool("canTaxWaitTime" + index, false)
            val isCanCancelOrder = content.getBool("canCancelOrder" + index, false)
            val paymentStatus = content.getInt("paymentStatus" + index, 0)
            val fiscalUrl = content.getString("fiscalUrl" + index, "")
            // The key is "timestampCancel", not the property name, matching the key in write.
            val timestampCancelOrderEnabled = content.getLong("timestampCancel" + index, 0)
            val timestampShowcancelordertimeUntil = content.getLong("timestampShowcancelordertimeUntil" + index, 0)

            val ordercost = OrderCostRecord.read(content,index)
                // priority is passed as 0 because write does not store it, so a round trip through
                // the map resets any priority set on the original.
                return OrderRecord(idx, phoneCat, from, to, fio, comment, endTime, waiting, distance, nameLogo, finishOrderTime,
                        statusComplete,
                        latitude,
                        longitude,
                        takenReserve,
                        predvar, predvarEndTime,
                        color,
                        waitingList,
                        rating, ratingCnt, tariff, 0, zagorodfrom, zagorodto, maxcredit, maxcredit_percent, isbonustrip, paymenttype, phone,
                        adrToListArr, fineinfo, arrivingTimeMinutes, idxDistrict, ordercost, isCanClientLate, isCanTaxWaitTime, isCanCancelOrder, paymentStatus,
                        fiscalUrl, timestampCancelOrderEnabled, timestampShowcancelordertimeUntil)

        }
        /**
         * Prefixes two zeros and keeps the last two characters: 5 becomes "005" and then "05", 12
         * becomes "12", and 123 becomes "23", so values with three or more digits lose their
         * leading digits, and -5 becomes "-5".
         */
        fun normalize(value:Int):String {
            val res = "00"+value
            return res.substring(res.length-2)
        }
    }
}
