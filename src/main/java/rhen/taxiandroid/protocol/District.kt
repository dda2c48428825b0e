/*
 * Describes a district by index, name and default flag, and reads or writes one district in a
 * MapDataWrapper. Each key is a fixed constant joined by "_" to a suffix chosen by the caller.
 */
package rhen.taxiandroid.protocol

data class District(
    val idx: Int,
    val name: String,
    val isDefault: Boolean
) {

    companion object {
        const private val DISTRICT_IDX = "DISTRICT_IDX"
        const private val DISTRICT_NAME = "DISTRICT_NAME"
        const private val DISTRICT_IS_DEFAULT = "DISTRICT_IS_DEFAULT"

        /**
         * Missing keys fall back to 0, "" and not default. Any exception is printed and turned
         * into null rather than thrown.
         */
        fun readUniversalInternal(in_: MapDataWrapper, j: String) : District? {
            return try {
                District(
                    in_.getInt(DISTRICT_IDX + "_" + j, 0),
                    in_.getString(DISTRICT_NAME + "_" + j, ""),
                    in_.getInt(DISTRICT_IS_DEFAULT + "_" + j, 0) == 1
                )
            } catch (e: Exception) { e.printStackTrace(); null }
        }
        /**
         * A null district writes nothing, and write errors are printed, not thrown.
         */
        fun writeUniversalInternal(out_: MapDataWrapper, j: String, t: District?) {
            if (t == null)
                return
            try {
                out_.putInt(DISTRICT_IDX + "_" + j, t.idx)
                out_.putString(DISTRICT_NAME + "_" + j, t.name)
                out_.putBool(DISTRICT_IS_DEFAULT + "_" + j, t.isDefault)
            } catch (e: Exception) { e.printStackTrace() }
        }

    }
}
