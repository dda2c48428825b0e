/*
 * Holds a named map point with an accuracy value and moves it between three forms: a compact
 * string for a whole list, indexed keys in a MapDataWrapper for a single record, and Jackson JSON,
 * where unknown fields are ignored. packToStr and parseFromStr are a pair and must be given
 * matching ICoder instances, since only the name passes through the coder. read and write are a
 * pair on the keys name, lat, lon and accuracy, each followed by the caller's index.
 */
package rhen.taxiandroid.protocol

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class AddressRecord(
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val accuracy: Int
) : Serializable {
    /**
     * Applied only to the name: encode when packing, decode when parsing, so decode must undo
     * encode and an encoded name should not contain ";" or "^".
     */
    interface ICoder {
        fun encode(in_: String) : String
        fun decode(in_: String) : String
    }

    companion object {

        /**
         * Two records give "enc(A);55.1;37.2;10^enc(B);55.3;37.4;0", and an empty list gives an
         * empty string.
         */
        fun packToStr(addressToList: List<AddressRecord>, coder: ICoder) : String {
            val b = StringBuilder()
            b.append("")
            val iterator = addressToList.iterator()
            while (iterator.hasNext()) {
                val ar = iterator.next()
                b.append(coder.encode(ar.name))
                b.append(";")
                b.append(ar.latitude)
                b.append(";")
                b.append(ar.longitude)
                b.append(";")
                b.append(ar.accuracy)
                // "^" is written only between records, so the string never ends with a separator.
                if (iterator.hasNext())
                    b.append("^")
            }
            return b.toString()
        }


        /**
         * Any failure, such as a missing or non-numeric coordinate, ends parsing and returns the
         * records already built, dropping the bad one and all after it. A bad or missing accuracy
         * alone becomes 0.
         */
        fun parseFromStr(adrList: String, coder: ICoder) : List<AddressRecord> {
            val b = ArrayList<AddressRecord>()
            try {
                val lines =
                    PacketPrefsCommon.split(
                        adrList,
                        "^"
                    )
                for (l in lines) {
                    val ss = PacketPrefsCommon.split(
                        l,
                        ";"
                    )
                    val ar = AddressRecord(
                        coder.decode(ss[0]),
                        ss[1].toDouble(),
                        ss[2].toDouble(),
                        try { ss[3].toInt() } catch (e : Exception) { 0; }
                    )

                    b.add(ar)
                }
            } catch (e: Exception) {
            }

            return b
        }

        fun read(content: MapDataWrapper, index: Int): AddressRecord {
            val name = content.getString("name$index", "")
            val lat = content.getDouble("lat$index", 0.0)
            val lon = content.getDouble("lon$index", 0.0)
            // Accuracy is stored as a double by write and truncated back to Int here.
            val accuracy = content.getDouble("accuracy$index", 0.0).toInt()
            return AddressRecord(name, lat, lon, accuracy)
        }

        fun write(content: MapDataWrapper, index: Int, ar: AddressRecord) {
            content.putString("name$index", ar.name)
            content.putDouble("lat$index", ar.latitude)
            content.putDouble("lon$index", ar.longitude)
            content.putDouble("accuracy$index", ar.accuracy.toDouble())
        }
    }
}
