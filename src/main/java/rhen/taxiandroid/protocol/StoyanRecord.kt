/*
 * Holds one numbered entry whose fields are stored flat in a MapDataWrapper, each under a short
 * prefix plus the entry number, so read and write must use the same num_ and the same prefixes.
 */
package rhen.taxiandroid.protocol

data class StoyanRecord(
    val idx : Int,
    val name : String,
    var ekipCount : Int,
    val orderCount : Int,
    val color : Int,
    val isFinishRayon : Boolean,
    val idxDistrict : Int
) {

    /**
     * Swaps the lowest and third bytes of color and drops the top byte, so 0x00112233 gives
     * 0x00332211.
     */
    fun getColorRGB() : Int {
        return (color and 255 shl 16) + (color shr 16 and 255) + (color and 65280)
    }

    companion object {
        /**
         * Passes -1 for the indexes and "err" for the name as the default values.
         */
        fun read(in_: MapDataWrapper, num_: Int): StoyanRecord {
            val idx = in_.getInt("i" + num_, -1)
            val name = in_.getString("n" + num_, "err")
            val ekipCount = in_.getInt("ec" + num_, 0)
            val orderCount = in_.getInt("oc" + num_, 0)
            val color = in_.getInt("co" + num_, 0)
            val isFinishRayon = in_.getBool("fr" + num_, false)
            val idxDistrict = in_.getInt("idd" + num_, -1)

            return StoyanRecord(idx, name, ekipCount, orderCount, color, isFinishRayon, idxDistrict)
        }

        fun write(out_: MapDataWrapper, num_: Int, r: StoyanRecord) {
            out_.putInt("i" + num_, r.idx)
            out_.putString("n" + num_, r.name)
            out_.putInt("ec" + num_, r.ekipCount)
            out_.putInt("oc" + num_, r.orderCount)
            out_.putInt("co" + num_, r.color)
            out_.putBool("fr" + num_, r.isFinishRayon)
            out_.putInt("idd" + num_, r.idxDistrict)
        }
    }
}
