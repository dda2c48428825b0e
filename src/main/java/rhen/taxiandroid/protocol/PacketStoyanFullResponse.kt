/*
 * Moves a list of StoyanRecord entries, a check-in flag, a current stoyan id and position, a color
 * value and two further record lists to and from a keyed map. The of reader and
 * writeUniversalInternal must agree on every key. Each list is stored as a count key followed by
 * records addressed by position, so the count that is written decides how many records the reader
 * fetches.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

data class PacketStoyanFullResponse(
    val stoyanList: MutableList<StoyanRecord>,
    var isCheckedOnStoyan: Boolean,
    var currentStoyanId: Int,
    var currentStoyanPosition: Int,
    val predvarOrderCountList: MutableList<PredvarOrderCountRecord>,
    val freeNearestOrderDistanceList: MutableList<FreeNearstOrderDistanceRecord>,
    var freeNearestOrderColor: Int
) : AbstractPacketUniversal() {
    companion object {
        @Throws(IOException::class)
        fun of(`in`: DataInputStream): PacketStoyanFullResponse {
            val content = getMapDataWrapper(`in`)
            // A missing count reads as 0, and a negative count makes the range empty, so in both
            // cases no records are read.
            val countStoyan = content.getInt("count", 0)
            val list: MutableList<StoyanRecord> = ArrayList()
            for (i in 0 until countStoyan) {
                // Stoyan records are addressed by an Int index, while the two later lists pass the
                // index as a String such as "0" or "1".
                list.add(StoyanRecord.read(content, i))
            }
            val isCheckedOnStoyan = content.getBool("checkedOnStoyan", false)
            // Absent keys give -1 for the id and the position, and 0 for the color.
            val currentStoyanId = content.getInt("currentStoyanId", -1)
            val currentStoyanPosition = content.getInt("currentStoyanPosition", -1)
            val freeNearestOrderColor = content.getInt("freeNearestOrderColor", 0)

            val count2 = content.getInt("countPrOrdList", 0)
            val list2: MutableList<PredvarOrderCountRecord> = ArrayList()
            for (i in 0 until count2) {
                list2.add(PredvarOrderCountRecord.readUniversalInternal(content, i.toString()))
            }
            val count3 = content.getInt("countFrNearOrdDist", 0)
            val list3: MutableList<FreeNearstOrderDistanceRecord> = ArrayList()
            for (i in 0 until count3) {
                list3.add(FreeNearstOrderDistanceRecord.readUniversalInternal(content, i.toString()))
            }
            return PacketStoyanFullResponse(
                list,
                isCheckedOnStoyan,
                currentStoyanId,
                currentStoyanPosition,
                list2,
                list3,
                freeNearestOrderColor
            )
        }
    }
    /**
     * This mirrors of. With two stoyan records it writes count=2 and then records 0 and 1, so a
     * round trip rebuilds lists of the same sizes.
     */
    override fun writeUniversalInternal(out: MapDataWrapper) {
        out.putInt("count", stoyanList.size)
        for (i in stoyanList.indices) {
            StoyanRecord.write(out, i, stoyanList[i])
        }
        out.putBool("checkedOnStoyan", isCheckedOnStoyan)
        out.putInt("currentStoyanId", currentStoyanId)
        out.putInt("currentStoyanPosition", currentStoyanPosition)
        out.putInt("freeNearestOrderColor", freeNearestOrderColor)
        out.putInt("countPrOrdList", predvarOrderCountList.size)
        for (i in predvarOrderCountList.indices) {
            PredvarOrderCountRecord.writeUniversalInternal(
                out,
                i.toString(),
                predvarOrderCountList[i]
            )
        }
        out.putInt("countFrNearOrdDist", freeNearestOrderDistanceList.size)
        for (i in freeNearestOrderDistanceList.indices) {
            FreeNearstOrderDistanceRecord.writeUniversalInternal(
                out,
                i.toString(),
                freeNearestOrderDistanceList[i]
            )
        }
    }
}
