/*
 * Holds message records and maps them to and from a keyed data block. The count goes under
 * "countMsg", and each record is written and read by its position index.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

data class PacketListHistoryMessageResponse(
    val messages: List<MessageRecord>,
) : AbstractPacketUniversal() {
    protected override fun writeUniversalInternal(out_: MapDataWrapper) {
        val count = messages.size
        out_.putInt("countMsg", count)
        // Indices start at 0 and rise by one, matching the 0 until countMsg loop in of. So record
        // i is written exactly where of reads it back.
        var i = 0
        for (messageRecord in messages) {
            MessageRecord.write(out_, i, messageRecord)
            i++
        }
    }

    companion object {
        @Throws(IOException::class)
        fun of(`in`: DataInputStream): PacketListHistoryMessageResponse {
            val dataWrapper: MapDataWrapper = AbstractPacketUniversal.getMapDataWrapper(`in`)
            // A block without "countMsg" reads as 0 and gives an empty list.
            val countMsg: Int = dataWrapper.getInt("countMsg", 0)
            val dataRecord: MutableList<MessageRecord> = ArrayList()
            for (i in 0 until countMsg) {
                dataRecord.add(MessageRecord.read(dataWrapper, i))
            }
            return PacketListHistoryMessageResponse(dataRecord)
        }
    }
}
