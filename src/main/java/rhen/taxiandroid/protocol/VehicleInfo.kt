/*
 * Stores one vehicle's idx and name as two flat map entries whose keys end in a caller-chosen
 * index.
 */
package rhen.taxiandroid.protocol

data class VehicleInfo(val idx: Int, val name: String) {
    companion object {
        /**
         * Missing entries give idx 0 and an empty name; for example, index 3 reads vh_idx3 and
         * vh_name3.
         */
        fun read(content: MapDataWrapper, index: Int): VehicleInfo {
            val idx = content.getInt("vh_idx$index", 0)
            val name = content.getString("vh_name$index", "")
            return VehicleInfo(idx, name)
        }

        fun write(content: MapDataWrapper, index: Int, vi: VehicleInfo) {
            content.putInt("vh_idx$index", vi.idx)
            content.putString("vh_name$index", vi.name)
        }
    }
}
