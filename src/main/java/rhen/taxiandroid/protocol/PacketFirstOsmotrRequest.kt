/*
 * Sends a list of photo lengths as a flat map. The count goes under cnt and each length under len_
 * followed by its index. of rebuilds the list in the same order from those keys.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream

data class PacketFirstOsmotrRequest(val lenPhotoList: List<Int>) : AbstractPacketUniversal() {



    override fun writeUniversalInternal(out_: MapDataWrapper) {
        // The reader takes this count to know how many indexed keys to look up.
        out_.putInt(CNT, lenPhotoList.size);
        for (i in lenPhotoList.indices)
            out_.putInt(LEN + "_" + i, lenPhotoList.get(i));
    }

    companion object {
        private val CNT = "cnt";
        private val LEN = "len";

        fun of(in_: DataInputStream): PacketFirstOsmotrRequest {
            val mapDataWrapper = AbstractPacketUniversal.getMapDataWrapper(in_);

            val cnt = mapDataWrapper.getInt(CNT, 0);
            val lenPhotoList = ArrayList<Int>();
            // A missing, zero or negative cnt gives an empty list. For cnt 3 the keys len_0, len_1
            // and len_2 are read, and any absent one becomes 0.
            if (cnt > 0)
                for (i in 0..cnt - 1)
                    lenPhotoList.add(mapDataWrapper.getInt(LEN + "_" + i, 0));
            return PacketFirstOsmotrRequest(lenPhotoList);
        }
    }
}
