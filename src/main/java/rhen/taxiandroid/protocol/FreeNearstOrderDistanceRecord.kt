/*
 * Pairs a district index with an optional distance and stores both in a MapDataWrapper under keys
 * suffixed with "_" and a caller-chosen string.
 */
package rhen.taxiandroid.protocol

@Suppress("unused")
data class FreeNearstOrderDistanceRecord(val idxDistrict : Int, val distance: Double?) {
    companion object {
        private const val DISTRICT_IDX = "DISTRICT_IDX"
        private const val NEAREST_ORDER_DISTANCE = "NEAREST_ORDER_DISTANCE"

        /**
         * A null distance is shown by the key being absent, not by a special value. This matches
         * write, which skips the key for null.
         */
        fun readUniversalInternal(in_: MapDataWrapper, j: String) : FreeNearstOrderDistanceRecord {
            return FreeNearstOrderDistanceRecord(
                in_.getInt(DISTRICT_IDX + "_" + j, 0),
                if (in_.contains(NEAREST_ORDER_DISTANCE + "_" + j))
                    in_.getDouble(NEAREST_ORDER_DISTANCE + "_" + j, 0.0)
                else null
            )
        }
        /**
         * A null record writes nothing, and exceptions are printed rather than thrown.
         */
        fun writeUniversalInternal(out_: MapDataWrapper, j: String, t: FreeNearstOrderDistanceRecord?) {
            if (t == null)
                return
            try {
                out_.putInt(DISTRICT_IDX + "_" + j, t.idxDistrict)
                if (t.distance != null)
                    out_.putDouble(NEAREST_ORDER_DISTANCE + "_" + j, t.distance)
            } catch (e: Exception) { e.printStackTrace(); }
        }

    }
}
