/*
 * Pairs a district index with a count and moves it through a shared map under keys suffixed with
 * "_" and the index string j.
 */
package rhen.taxiandroid.protocol

class PredvarOrderCountRecord(val idxDistrict: Int, val count: Int) {

	companion object {
		private const val DISTRICT_IDX = "DISTRICT_IDX"
		private const val PREDVAR_ORDER_COUNT = "PREDVAR_ORDER_COUNT"

		fun readUniversalInternal(in_: MapDataWrapper, j: String): PredvarOrderCountRecord {
			// Missing keys read as 0.
			val idxDistrict = in_.getInt(DISTRICT_IDX + "_" + j, 0)
			val count = in_.getInt(PREDVAR_ORDER_COUNT + "_" + j, 0)
			return PredvarOrderCountRecord(idxDistrict, count)
		}

		fun writeUniversalInternal(out_: MapDataWrapper, j: String, t: PredvarOrderCountRecord?) {
			try {
				// A null record writes nothing, so reading that index back yields district 0 and
				// count 0.
				if (t != null) {
					out_.putInt(DISTRICT_IDX + "_" + j, t.idxDistrict)
					out_.putInt(PREDVAR_ORDER_COUNT + "_" + j, t.count)
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}

		}
	}


}
