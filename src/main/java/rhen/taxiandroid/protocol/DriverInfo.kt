/*
 * Holds a driver's index, name and password flag and copies them to and from a MapDataWrapper
 * under dr_idx, dr_name and dr_psw plus an index. read gives 0, "" and false for missing keys.
 */
package rhen.taxiandroid.protocol

data class DriverInfo(val idx: Int, val name: String, val isNeedPassword: Boolean) {
    companion object {

        fun read(content: MapDataWrapper, index: Int): DriverInfo {
            val idx = content.getInt("dr_idx$index", 0)
            val name = content.getString("dr_name$index", "")
            val isNeedPassword = content.getBool("dr_psw$index", false)
            return DriverInfo(idx, name, isNeedPassword)
        }

        fun write(content: MapDataWrapper, index: Int, di: DriverInfo) {
            content.putInt("dr_idx$index", di.idx)
            content.putString("dr_name$index", di.name)
            content.putBool("dr_psw$index", di.isNeedPassword)
        }
    }
}
