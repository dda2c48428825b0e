/*
 * Notice sent from server to client with a type, text and caption, stored in the keyed map under
 * one-letter keys; the type byte is stored as an Int.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream

data class PacketMessageToClient(val type: Byte, val message: String, val caption: String) : AbstractPacketUniversal() {


    override fun writeUniversalInternal(out_: MapDataWrapper) {
        out_.putInt("t", type.toInt())
        out_.putString("m", message)
        out_.putString("c", caption)
    }

    companion object {

        //0 - обычные уведомления
        //1 ошибки
        //2 уведомление
        //3 большое уведомление
        const val MESSAGE_NOTIFY: Byte = 0
        const val MESSAGE_ERROR: Byte = 1
        const val MESSAGE_INFO: Byte = 2
        const val MESSAGE_GREAT_INFO: Byte = 3

        fun of(in_: DataInputStream): PacketMessageToClient {


            val wrapper = getMapDataWrapper(in_)
            // toByte keeps only the low 8 bits, so 300 would become 44; a missing key gives 0,
            // which is MESSAGE_NOTIFY.
            val type = wrapper.getInt("t", 0).toByte()
            // Missing text decodes as "PMN Ошибка".
            val message = wrapper.getString("m", "PMN Ошибка")
            val caption = wrapper.getString("c", "")
            return PacketMessageToClient(type, message, caption)
        }
    }
}
