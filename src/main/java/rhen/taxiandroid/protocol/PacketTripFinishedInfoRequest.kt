/*
 * Holds the totals of one trip (cost, distances, times, tariff, start and end dates) plus two
 * repeated lists, and moves them through a MapDataWrapper key-value map. writeUniversalInternal
 * puts each field under a fixed key, and of() reads the same keys back with defaults, so the keys
 * written and read must match name for name. Each list is stored as a count key followed by
 * entries indexed from 1, and the reader walks them the same way.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.util.Date
import java.util.Vector

data class PacketTripFinishedInfoRequest(
    val orderId: Int,
    val cost: String,
    val distance: String,
    val allDistance: String,
    val idlePeriod: String,
    val timeTrip: String,
    val tariffId: Int,
    val tariffName: String,
    val startTime: Date,
    val endTime: Date,
    val freeStand: String,
    val tripMInfo: Vector<TripMInfo>,
    val costFix: String,
    val costTax: String,
    val timeMove: String,
    val waitPeriod: String,
    val summgpstariffgrid: String,
    val uuid: String,
    val routePartGpsDataList: List<RoutePartGpsData>,
) : AbstractPacketUniversal() {
    /**
     * Every key here has a twin in of(); renaming it on only one side makes the reader silently
     * fall back to its default.
     */
    protected override fun writeUniversalInternal(out_: MapDataWrapper) {
        out_.apply {
            putString("cost", cost)
            putString("dist", distance)
            putString("allDist", allDistance)
            putString("idle", idlePeriod)
            putString("timeTrip", timeTrip)
            putInt("tariffid", tariffId)
            putString("tariffname", tariffName)
            putInt("orderid", orderId)
            putDateTime("start", startTime)
            putDateTime("end", endTime)
            putString("freestand", freeStand)
            run {
                // The count goes first so the reader knows how many indices to try; with three
                // entries it writes 3, then entries under "1", "2", "3" taken from elements 0, 1,
                // 2.
                putInt(TRIPMINFO_CNT, tripMInfo.size)
                for (i in 1..tripMInfo.size) {
                    TripMInfo.writeUniversalInternal(out_, i.toString(), tripMInfo.elementAt(i - 1))
                }
            }
            putString("costfix", costFix)
            putString("costtax", costTax)
            putString("timemove", timeMove)
            putString("waitPeriod", waitPeriod)
            putString("summgpstariffgrid", summgpstariffgrid)
            putString("uuid", uuid)
            run {
                // Same count-then-1-based-index scheme as the TripMInfo list, under its own count
                // key; an empty list writes 0 and the loop runs zero times.
                putInt(ROUTE_PART_DATA_CNT, routePartGpsDataList.size)
                for (i in 1..routePartGpsDataList.size) {
                    RoutePartGpsData.writeUniversalInternal(
                        out_,
                        i.toString(),
                        routePartGpsDataList[i - 1]
                    )
                }
            }
        }
    }

    companion object {
        private const val TRIPMINFO_CNT = "TRIPMINFO_CNT"
        private const val ROUTE_PART_DATA_CNT = "ROUTE_PART_DATA_CNT"
        /**
         * Reads a packet body from the stream and rebuilds the packet; any absent key takes the
         * default given beside it rather than failing.
         */
        fun of(in_: DataInputStream): PacketTripFinishedInfoRequest {
            val mapDataWrapper = getMapDataWrapper(in_)
            val cost = mapDataWrapper.getString("cost", "0")
            val dist = mapDataWrapper.getString("dist", "0")
            val allDist = mapDataWrapper.getString("allDist", "0")
            val idle = mapDataWrapper.getString("idle", "0")
            val timeTrip = mapDataWrapper.getString("timeTrip", "0")
            val tariff = mapDataWrapper.getInt("tariffid", 0)
            val tariffName = mapDataWrapper.getString("tariffname", "")
            // -1 marks a missing order id, unlike tariffid, which falls back to 0.
            val orderid = mapDataWrapper.getInt("orderid", -1)
            // Missing dates default to the moment of reading, so start and end can both come out
            // as the current time.
            val start = mapDataWrapper.getDateTime("start", Date())
            val end = mapDataWrapper.getDateTime("end", Date())
            val freestand = mapDataWrapper.getString("freestand", "0")
            val tripMInfo = run { // tripMInfo = Vector[]
                val tripMInfoSize = mapDataWrapper.getInt(TRIPMINFO_CNT, 0)
                val res = Vector<TripMInfo>()
                // A count of 0 or below gives an empty range and no reads; entries whose reader
                // returns null are dropped, so the vector can hold fewer elements than the count.
                for (i in 1..tripMInfoSize) {
                    TripMInfo.readUniversalInternal(mapDataWrapper, i.toString())?.also(res::addElement)
                }
                res
            }

            val costfix = mapDataWrapper.getString("costfix", "0")
            val costtax = mapDataWrapper.getString("costtax", "0")
            val timemove = mapDataWrapper.getString("timemove", "0")
            val waitPeriod = mapDataWrapper.getString("waitPeriod", "0")
            val summgpstariffgrid = mapDataWrapper.getString("summgpstariffgrid", "0")
            val uuid = mapDataWrapper.getString("uuid", "")
            val routePartGpsData = run {
                val catRouteDataSize = mapDataWrapper.getInt(ROUTE_PART_DATA_CNT, 0)
                val res = ArrayList<RoutePartGpsData>()
                // Same skip-on-null rule as above, so the list size may be below catRouteDataSize.
                for (i in 1..catRouteDataSize) {
                    RoutePartGpsData.readUniversalInternal(mapDataWrapper, i.toString())
                        ?.also(res::add)
                }
                res
            }
            return PacketTripFinishedInfoRequest(
                orderid,
                cost,
                dist,
                allDist,
                idle,
                timeTrip,
                tariff,
                tariffName,
                start,
                end,
                freestand,
                tripMInfo,
                costfix,
                costtax,
                timemove,
                waitPeriod,
                summgpstariffgrid,
                uuid,
                routePartGpsData,
            )
        }
    }

}
