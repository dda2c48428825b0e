/*
 * Carries a set of common settings as one packet. writeUniversalInternal stores every field in a
 * MapDataWrapper under a fixed key. The companion's of rebuilds an object from a DataInputStream
 * by reading the same keys back, each with its own fallback. Tariffs, districts and message
 * templates are sent as a count key followed by one entry per item, numbered in the key suffix, so
 * the writer and the reader must agree on both the key strings and the numbering. The companion
 * also holds small text helpers for formatting, parsing and splitting dates and strings.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.Vector
import rhen.taxiandroid.protocol.tariff.TaxometrTariff

/**
 * of passes every constructor argument by position, so the parameter order is part of the parsing
 * contract. Many neighbouring parameters share a type (Int or Boolean), so swapping two of them
 * still compiles and silently mixes up the values.
 */
data class PacketPrefsCommon(
    val messageTempls: Array<String?>,
    val intervalSendGPS: Int,
    val waitMaxTime: Int,
    val defaultLogo: String,
    val tariffList: MutableList<TaxometrTariff>,
    val dateTimeServer: Date,
    val limDistEnableTax: Int,
    val askRating: Boolean,
    val incompatiblePrgs: String,
    val maxFinishRayonCnt: Int,
    val showFreeOrder_strict: Boolean,
    val isPayByCardEnabled: Boolean,
    val limetaxiPath: String,
    val freeOrderListShowDistance: Boolean,
    val showCostInOrderList: Boolean,
    val callClientDirect: Boolean,
    val currency: String,
    val isMeetOrder: Boolean,
    val isMeetOrderForAuto: Boolean,
    val isShowDynKoef: Boolean,
    val isShowDynKoefDetail: Boolean,
    val isPredvarOrderForAuto: Boolean,
    val isShowFeatures: Boolean,
    val isNotRestartTaxometer: Boolean,
    val isShowNearestButton: Boolean,
    val logLevel: Int,
    val isDistanceCalcViaRoute: Boolean,
    val fcmSenderId: String,
    val availableDistrictsList: MutableList<District>,
    val startTaxWaitType: Int,
    val fiscalModeCash: Int,
    val fiscalModeCard: Int,
    val fiscalModeCardDirect: Int,
    val isShowClientLate: Boolean,
    val taxometerRemoveAfterNSec: Int,
    val breakingnewsid: Int,
    val timeZoneOffset: Int): AbstractPacketUniversal() {


    /**
     * Writes every field exactly once. Scalars go under their own key, and each list is written as
     * a count followed by one entry per item.
     */
    override fun writeUniversalInternal(out_: MapDataWrapper) {
        out_.putInt(PREF_INTERVAL_SEND_GPS, intervalSendGPS)
        out_.putInt(PREF_MAXWAITTIME, waitMaxTime)
        out_.putString(PREF_DEFAULTLOGO, defaultLogo)

        // The count is written first so the reader knows how many numbered entries to fetch.
        val tariffCount = tariffList.size
        out_.putInt(PREF_TARIFFLISTCNT, tariffCount)
        // Entry suffixes are 1-based ("1".."n"), so entry i holds tariffList[i-1]; of reads them
        // back with the same numbering. For an empty list, 1..0 is an empty range, and only the
        // zero count is written.
        for (i in 1..tariffCount) {
            TaxometrTariff.writeUniversalInternal(out_, i.toString(), tariffList[i-1])
        }
        out_.putInt(PREF_TAXOMETERAFTERNSEC, taxometerRemoveAfterNSec)
        out_.putDateTime(PREF_DATETIMESERVER, dateTimeServer)

        out_.putInt(PREF_LIMDIST_ENABLE_TAX, limDistEnableTax)

        // Templates use a different scheme from tariffs: the count goes under "mc", then 0-based
        // keys follow. Three templates are stored as m0, m1 and m2.
        val length = messageTempls.size
        out_.putInt("mc", length)
        for (i in 0 until length) {
            out_.putString("m$i", messageTempls[i] as String)
        }

        out_.putBool(PREF_ASKRATING, askRating)
        out_.putString(PREF_INCOMPATIBLEPRGS, incompatiblePrgs)
        out_.putInt(PREF_MAXFINISHRAYONCNT, maxFinishRayonCnt)
        out_.putInt(PREF_TIMEZONEOFFSET, timeZoneOffset)
        out_.putBool(PREF_SHOWFREEORDER_STRICT, showFreeOrder_strict)
        out_.putInt(PREF_BREAKINGNEWSID, breakingnewsid)
        out_.putString(PREF_LIMETAXIPATH, limetaxiPath)
        out_.putBool(PREF_FREEORDERLIST_SHOWDISTANCE, freeOrderListShowDistance)
        out_.putBool(PREF_PAYBYCARDENABLED, isPayByCardEnabled)
        out_.putBool(PREF_FREEORDERLIST_SHOWCOST, showCostInOrderList)
        out_.putBool(PREF_CALLCLIENT_DIRECT, callClientDirect)
        out_.putString(PREF_CURRENCY, currency)

        out_.putBool(PREF_MEETORDER, isMeetOrder)
        out_.putBool(PREF_MEETORDERFORAUTO, isMeetOrderForAuto)
        out_.putBool(PREF_SHOWDYNKOEF, isShowDynKoef)
        out_.putBool(PREF_SHOWDYNKOEFDETAIL, isShowDynKoefDetail)
        out_.putBool(PREF_PREDVARORDERFORAUTO, isPredvarOrderForAuto)

        out_.putBool(PREF_SHOWFEATURES, isShowFeatures)

        out_.putBool(PREF_NOTRESTARTTAXOMETER, isNotRestartTaxometer)
        out_.putBool(PREF_SHOWNEARESTBUTTON, isShowNearestButton)
        out_.putInt(PREF_LOG_LEVEL, logLevel)

        out_.putBool(PREF_DISTANCECALC_VIAROUTE, isDistanceCalcViaRoute)
        out_.putString(PREF_FCM_SENDER_ID, fcmSenderId)

        // Same layout as the tariffs: a count, then 1-based entries, so entry "1" holds
        // availableDistrictsList[0].
        out_.putInt(PREF_AVAILABLE_DISTRICTS_CNT, availableDistrictsList.size)
        val districtCount = availableDistrictsList.size
        for (i in 1..districtCount) {
            District.writeUniversalInternal(out_, i.toString(), availableDistrictsList[i-1])
        }
        out_.putInt(PREF_START_TAX_WAIT_TYPE, startTaxWaitType)

        out_.putInt(PREF_FISCAL_CASH, fiscalModeCash)
        out_.putInt(PREF_FISCAL_CARD, fiscalModeCard)
        out_.putInt(PREF_FISCAL_CARDDIRECT, fiscalModeCardDirect)

        out_.putBool(PREF_SHOWCLIENTLATE, isShowClientLate)
    }

    companion object {
        /**
         * These are values for the three fiscal-mode fields. FISCALMODE_NO is the fallback of uses
         * when a fiscal key is absent.
         */
        val FISCALMODE_NO = 0
        val FISCALMODE_ASK = 1
        val FISCALMODE_REQ = 2


        /**
         * These key strings are shared by the writer and the reader. If one is renamed, a packet
         * that still uses the old key reads back as the fallback value.
         */
        private val PREF_INTERVAL_SEND_GPS = "INTERVAL_SEND_GPS"
        private val PREF_MAXWAITTIME = "MAXWAITTIME"  //время ожидания клиента
        private val PREF_DEFAULTLOGO = "DEFAULTLOGO"
        private val PREF_TARIFFLISTCNT = "TARIFFCOUNT" //количество тарифов, затем идут они...
        private val PREF_TAXOMETERAFTERNSEC = "TAXOMETERAFTERNSEC"
        private val PREF_DATETIMESERVER = "DATETIMESERVER" //Дата время сервера
        private val PREF_WAITTIMELIST = "WAITTIMELIST"  //время ожидания
        private val PREF_LIMDIST_ENABLE_TAX = "LIMDIST_ENABLE_TAX"
        private val PREF_ASKRATING = "ASKRATING"
        private val PREF_INCOMPATIBLEPRGS = "INCOMPATIBLEPRGS"
        private val PREF_MAXFINISHRAYONCNT = "MAXFINISHRAYONCNT"
        private val PREF_TIMEZONEOFFSET = "TIMEZONEOFFSET"
        private val PREF_SHOWFREEORDER_STRICT = "SHOWFREEORDER_STRICT"
        private val PREF_BREAKINGNEWSID = "BREAKINGNEWSID"
        private val PREF_LIMETAXIPATH = "LIMETAXIPATH"
        private val PREF_FREEORDERLIST_SHOWDISTANCE = "FREESHOWDIST"
        private val PREF_PAYBYCARDENABLED = "PAYBYCARDENABLED"
        private val PREF_FREEORDERLIST_SHOWCOST = "FREESHOWCOST"
        private val PREF_CALLCLIENT_DIRECT = "CALLCLIENT_DIRECT"
        private val PREF_CURRENCY = "CURRENCY"
        private val PREF_MEETORDER = "MEETORDER"
        private val PREF_MEETORDERFORAUTO = "MEETORDERFORAUTO"
        private val PREF_SHOWDYNKOEF = "SHOWDYNKOEF"
        private val PREF_SHOWDYNKOEFDETAIL = "SHOWDYNKOEFDETAIL"
        private val PREF_PREDVARORDERFORAUTO = "PREDVARORDERFORAUTO"
        private val PREF_SHOWFEATURES = "SHOWFEATURES"
        private val PREF_NOTRESTARTTAXOMETER = "NOTRESTARTTAXOMETER"
        private val PREF_SHOWNEARESTBUTTON = "SHOWNEARESTBUTTON"
        private val PREF_LOG_LEVEL = "LOG_LEVEL"
        private val PREF_DISTANCECALC_VIAROUTE = "VIAROUTE"
        private val PREF_FCM_SENDER_ID = "FCM_SENDER_ID"
        private val PREF_AVAILABLE_DISTRICTS_CNT = "PREF_AVAILABLE_DISTRICTS_CNT"
        private val PREF_START_TAX_WAIT_TYPE = "PREF_START_TAX_WAIT_TYPE"

        private val PREF_FISCAL_CASH = "PREF_FISCAL_CASH"
        private val PREF_FISCAL_CARD = "PREF_FISCAL_CARD"
        private val PREF_FISCAL_CARDDIRECT = "PREF_FISCAL_CARDDIRECT"

        private val PREF_SHOWCLIENTLATE = "PREF_SHOWCLIENTLATE"



        /**
         * Turns the stream into a keyed wrapper through getMapDataWrapper, then fetches each field
         * by key with an explicit fallback. A packet that lacks some keys therefore still yields a
         * complete object.
         */
        @Throws(IOException::class)
        fun of(in_: DataInputStream): PacketPrefsCommon {

            var tariff: TaxometrTariff?

            val dataWrapper = getMapDataWrapper(in_)

            val intervalSendGPS= dataWrapper.getInt(PREF_INTERVAL_SEND_GPS, 0)

            val waitmaxtime = dataWrapper.getInt(PREF_MAXWAITTIME, 0)
            val defaultlogo = dataWrapper.getString(PREF_DEFAULTLOGO, "")

            var tariffCount = dataWrapper.getInt(PREF_TARIFFLISTCNT, 0)
            val tariffList = ArrayList<TaxometrTariff>()
            // A count of 0 or below gives an empty range. Entries for which readUniversalInternal
            // returns null are skipped, so later tariffs shift down: with a count of 3 and entry 2
            // null, the list holds entries 1 and 3.
            for (i in 1..tariffCount) {
                tariff = TaxometrTariff.readUniversalInternal(dataWrapper, i.toString())
                if (tariff != null) {
                    tariffList.add(tariff)
                }
            }

            val taxoMeterAfterNSec = dataWrapper.getInt(PREF_TAXOMETERAFTERNSEC, 0)

            // Falls back to the device clock at the moment of parsing.
            val dateTimeServer = dataWrapper.getDateTime(PREF_DATETIMESERVER, Date())

            dataWrapper.getString(PREF_WAITTIMELIST, "")


            val limDistEnableTax = dataWrapper.getInt(PREF_LIMDIST_ENABLE_TAX, 0)

            // Templates missing inside the declared count read as "err" rather than null. With
            // mc=2 and only m0 present, the array is [m0, "err"].
            val length = dataWrapper.getInt("mc", 0)
            val messageTempls = arrayOfNulls<String>(length)
            for (i in 0 until length) {
                messageTempls[i] = dataWrapper.getString("m$i", "err")
            }
            val askRating = dataWrapper.getBool(PREF_ASKRATING, false)

            val incompatiblePrgs = dataWrapper.getString(PREF_INCOMPATIBLEPRGS, "")

            val maxFinishRayonCnt = dataWrapper.getInt(PREF_MAXFINISHRAYONCNT, 0)
            // Falls back to the device's standard offset in whole hours. getRawOffset returns
            // milliseconds without daylight saving, and integer division by 3,600,000 truncates:
            // +10,800,000 ms gives 3, and +19,800,000 ms (5.5 h) gives 5.
            val timeZoneOffset = dataWrapper.getInt(PREF_TIMEZONEOFFSET, TimeZone.getDefault().getRawOffset() / 3600000)

            val showFreeOrder_strict = dataWrapper.getBool(PREF_SHOWFREEORDER_STRICT, false)
            // Falls back to -1 rather than 0.
            val breakingnewsid = dataWrapper.getInt(PREF_BREAKINGNEWSID, -1)
            val limetaxiPath = dataWrapper.getString(PREF_LIMETAXIPATH, "")
            // The distance flag here and the cost flag two lines below default to true when
            // absent, unlike the other flags, which default to false.
            val freeOrderListShowDistance = dataWrapper.getBool(PREF_FREEORDERLIST_SHOWDISTANCE, true)
            val isPayByCardEnabled=dataWrapper.getBool(PREF_PAYBYCARDENABLED,false)
            val showCostInOrderList = dataWrapper.getBool(PREF_FREEORDERLIST_SHOWCOST, true)
            val callClientDirect = dataWrapper.getBool(PREF_CALLCLIENT_DIRECT, false)
            val isMeetOrder = dataWrapper.getBool(PREF_MEETORDER, false)
            val isMeetOrderForAuto = dataWrapper.getBool(PREF_MEETORDERFORAUTO, false)
            val isShowDynKoef = dataWrapper.getBool(PREF_SHOWDYNKOEF, false)
            val isShowDynKoefDetail = dataWrapper.getBool(PREF_SHOWDYNKOEFDETAIL, false)
            val isPredvarOrderForAuto = dataWrapper.getBool(PREF_PREDVARORDERFORAUTO, false)
            val isshowFeatures = dataWrapper.getBool(PREF_SHOWFEATURES, false)
            val isNotRestartTaxometer = dataWrapper.getBool(PREF_NOTRESTARTTAXOMETER, false)
            val isShowNearestButton = dataWrapper.getBool(PREF_SHOWNEARESTBUTTON, false)

            // Falls back to 1 rather than 0.
            val logLevel = dataWrapper.getInt(PREF_LOG_LEVEL, 1)
            val currency= dataWrapper.getString(PREF_CURRENCY, "")
            val isDistanceCalcViaRoute = dataWrapper.getBool(PREF_DISTANCECALC_VIAROUTE, false)
            val fcmSenderId = dataWrapper.getString(PREF_FCM_SENDER_ID, "")

            val availableDistrictsList = ArrayList<District>()
            val districtCount = dataWrapper.getInt(PREF_AVAILABLE_DISTRICTS_CNT, 0)
            // Uses the same skip-on-null rule as the tariffs, so availableDistrictsList may hold
            // fewer entries than districtCount.
            for (i in 1..districtCount) {
                val district = District.readUniversalInternal(dataWrapper, i.toString())
                if (district != null) {
                    availableDistrictsList.add(district)
                }
            }

            val startTaxWaitType = dataWrapper.getInt(PREF_START_TAX_WAIT_TYPE, 0)

            val fiscalModeCash = dataWrapper.getInt(PREF_FISCAL_CASH, FISCALMODE_NO)
            val fiscalModeCard = dataWrapper.getInt(PREF_FISCAL_CARD, FISCALMODE_NO)
            val fiscalModeCardDirect = dataWrapper.getInt(PREF_FISCAL_CARDDIRECT, FISCALMODE_NO)
            val isShowClientLate = dataWrapper.getBool(PREF_SHOWCLIENTLATE, false)

            // The order here must follow the constructor declaration. taxoMeterAfterNSec,
            // breakingnewsid and timeZoneOffset are read early but go last to match it, and
            // isshowFeatures fills isShowFeatures.
            return PacketPrefsCommon(
                messageTempls,
                intervalSendGPS,
                waitmaxtime,
                defaultlogo,
                tariffList,
                dateTimeServer,
                limDistEnableTax,
                askRating,
                incompatiblePrgs,
                maxFinishRayonCnt,
                showFreeOrder_strict,
                isPayByCardEnabled,
                limetaxiPath,
                freeOrderListShowDistance,
                showCostInOrderList,
                callClientDirect,
                currency,
                isMeetOrder,
                isMeetOrderForAuto,
                isShowDynKoef,
                isShowDynKoefDetail,
                isPredvarOrderForAuto,
                isshowFeatures,
                isNotRestartTaxometer,
                isShowNearestButton,
                logLevel,
                isDistanceCalcViaRoute,
                fcmSenderId,
                availableDistrictsList,
                startTaxWaitType,
                fiscalModeCash,
                fiscalModeCard,
                fiscalModeCardDirect,
                isShowClientLate,
                taxoMeterAfterNSec,
                breakingnewsid,
                timeZoneOffset
            )
        }

        /**
         * Formats in the Calendar's default time zone as day.month.year followed by
         * hour-minute-second, with dashes rather than colons in the time. Every part except the
         * year has two digits. Calendar.MONTH is zero-based, hence the +1: day 5, month index 2
         * and time 9:07:03 give "05.03.<year> 09-07-03". stringToDate reads this layout back.
         */
        fun dateToString(d: Date): String {
            val c = Calendar.getInstance()
            c.time = d
            return "${normalize(c.get(Calendar.DAY_OF_MONTH))}." +
                    "${normalize(c.get(Calendar.MONTH) + 1)}." +
                    "${c.get(Calendar.YEAR)} " +
                    "${normalize(c.get(Calendar.HOUR_OF_DAY))}-" +
                    "${normalize(c.get(Calendar.MINUTE))}-" +
                    "${normalize(c.get(Calendar.SECOND))}"
        }


        /**
         * Adds one leading zero below 10, so 7 gives "07" while 12 stays "12".
         */
        fun normalize(value: Int): String {
            val s = value.toString()
            return if (value < 10) "0$s" else s
        }

        /**
         * Splits on the literal separator by repeatedly cutting off the text before its first
         * match. Empty pieces are kept, including a trailing one: "a,,b," split on "," gives ["a",
         * "", "b", ""].
         */
        fun split(original: String, separator: String): Array<String> {
            var original = original
            val nodes = Vector<String>()
            var index = original.indexOf(separator)
            while (index >= 0) {
                nodes.addElement(original.substring(0, index))
                original = original.substring(index + separator.length)
                index = original.indexOf(separator)
            }
            // The remainder after the last match is always added, so text without the separator
            // yields a one-element array holding the whole text.
            nodes.addElement(original)

            val result = ArrayList<String>()

            if (nodes.size > 0) {
                    for (i in 0 until nodes.size) {
                    val node = nodes.elementAt(i)
                    result.add(node)
                }
            }
            return result.toTypedArray()
        }

        /**
         * Parses the dateToString layout by fixed positions: day 0-1, month 3-4, year 6-9, hour
         * 11-12, minute 14-15, and seconds from 17 to the end. The characters at 2, 5, 10, 13 and
         * 16 are not checked, so dashes or colons both work. Month is stored minus one because
         * Calendar.MONTH is zero-based. A shorter string throws, and so do non-digits.
         */
        fun stringToDate(s: String): Date {
            // Starts from the current moment in the default time zone. Milliseconds are never set,
            // so they keep the current clock's value.
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.DAY_OF_MONTH, s.substring(0, 2).toInt())
            calendar.set(Calendar.MONTH, s.substring(3, 5).toInt() - 1)
            calendar.set(Calendar.YEAR, s.substring(6, 10).toInt())
            calendar.set(Calendar.HOUR_OF_DAY, s.substring(11, 13).toInt())
            calendar.set(Calendar.MINUTE, s.substring(14, 16).toInt())
            calendar.set(Calendar.SECOND, s.substring(17).toInt())

            return calendar.time
        }
    }
}
