/*
 * Holds one photo's hint, acceptance state and rejection reason in a shared map, under keys
 * suffixed with "_" and the index string j so several records fit in one map. The nullable flag is
 * stored as 0 for null, 1 for true and 2 for false.
 */
package rhen.taxiandroid.protocol

data class PhotoRecord(
	val hint: String,
	val isAccepted: Boolean?,
	val rejectionReason: String
) {
	companion object {
		private const val PHOTORECORD_HINT = "photorecord_hint"
		private const val PHOTORECORD_IS_ACCEPTED = "photorecord_isaccepted"
		private const val PHOTORECORD_REJECTION_REASON = "photorecord_rejectionreason"

		fun readUniversalInternal(in_: MapDataWrapper, j: String): PhotoRecord {
			val hint = in_.getString(PHOTORECORD_HINT + "_" + j, "")
			val i = in_.getInt(PHOTORECORD_IS_ACCEPTED + "_" + j, 0)
			// Any other stored number, including the default 0 for a missing key, reads back as
			// null.
			val accepted = when(i) {
				1 -> true
				2 -> false
				else -> null
			}
			val rejectionReason = in_.getString(PHOTORECORD_REJECTION_REASON + "_" + j, "")
			return PhotoRecord(hint, accepted, rejectionReason)
		}

		fun writeUniversalInternal(out_: MapDataWrapper, j: String, pr: PhotoRecord) {
			try {
				out_.putString(PHOTORECORD_HINT + "_" + j, pr.hint)
				val i = pr.isAccepted?.let {
					if (it) 1 else 2
				} ?: 0
				out_.putInt(PHOTORECORD_IS_ACCEPTED + "_" + j, i)
				out_.putString(PHOTORECORD_REJECTION_REASON + "_" + j, pr.rejectionReason)
			} catch (ignored: Exception) {
			}

		}
	}
}
