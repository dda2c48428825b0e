/*
 * A success/message response that also carries a list of photo records. Writing puts the base
 * fields, then a count, then each record under the suffixes "1" to count through PhotoRecord's
 * helpers. `of` reads the count first, pulls the records with the same suffixes, then reads the
 * flag and message.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream

class PacketClientStateAddInfoPhotoOsmotrResponse(
    val photoHintList: MutableList<PhotoRecord>,
    isSuccessful: Boolean,
    message: String
) : AbstractPacketSimpleResponse(isSuccessful, message) {
    override fun toString(): String {
        return "PacketClientStateAddInfoBaseRequest [message=" + message + ", successful=" + isSuccessful + "photoHintList" + photoHintList + "]"
    }

    override fun writeUniversalInternal(out_: MapDataWrapper) {
        super.writeUniversalInternal(out_)
        out_.putInt(COUNT, photoHintList.size)
        val i = photoHintList.size
        // Suffixes are 1-based while the list is 0-based: three records go out as "1", "2", "3"
        // from indexes 0, 1, 2, and an empty list gives 1..0, which runs no iterations.
        for (j in 1..i) {
            PhotoRecord.writeUniversalInternal(out_, j.toString(), photoHintList[j-1])
        }
    }

    companion object {
        private const val COUNT = "count"

        fun of(in_: DataInputStream): PacketClientStateAddInfoPhotoOsmotrResponse {
            val mapDataWrapper = getMapDataWrapper(in_)
            val i = mapDataWrapper.getInt(COUNT, 0)
            val arrayList: ArrayList<PhotoRecord> = ArrayList()
            // A missing count reads as 0 and yields an empty list.
            for (j in 1..i) {
                arrayList.add(PhotoRecord.readUniversalInternal(mapDataWrapper, j.toString()))
            }
            val bool = mapDataWrapper.getBool("s", false)
            val string = mapDataWrapper.getString("m", "APSR \u041e\u0448\u0438\u0431\u043a\u0430")
            return PacketClientStateAddInfoPhotoOsmotrResponse(arrayList, bool, string)
        }
    }
}
