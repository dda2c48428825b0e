/*
 * Holds the login data for opening a session: poz number, password, vehicle and driver ids, and a
 * pincode. writeUniversalInternal puts them into the map under fixed keys, and of reads them back
 * under the same keys, so a key renamed on one side must be renamed on the other.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.IOException

data class PacketCreateSessionRequest(val pozyvnoi: Int, val password: String, val vehicleid : Int, val driverid : Int, val pincode: String) : AbstractPacketUniversal() {

    override fun writeUniversalInternal(out_: MapDataWrapper) {
        out_.putInt("poz", pozyvnoi)
        out_.putString("password", password)
        out_.putInt("vehicleid", vehicleid)
        out_.putInt("driverid", driverid)
        out_.putString("pincode", pincode)
    }
    companion object {
        @Throws(IOException::class)
        fun of(in_: DataInputStream): PacketCreateSessionRequest {
            val wrapper = getMapDataWrapper(in_)
            // Absent int keys fall back to 0, and an absent pincode falls back to the text "0",
            // not to the password's default.
            return PacketCreateSessionRequest(
                    wrapper.getInt("poz", 0),
                    wrapper.getString("password", ""),
                    wrapper.getInt("vehicleid", 0),
                    wrapper.getInt("driverid", 0),
                    wrapper.getString("pincode", "0"))
        }
    }
}
