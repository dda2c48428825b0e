/*
 * Login reply in the fixed binary layout: writeInternal and of must keep the same field order,
 * successful, message, closedSmena, because the fields carry no names.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.io.DataOutput

data class PacketLoginOLDResponse(val closedSmena: Boolean, val successful: Boolean, val message: String = "У Вас устаревшая версия программы. Следует установить обновленную версию. Попробуйте перезапустить программу для автоматического обновления") : AbstractPacketSimple() {


    override fun writeInternal(out: DataOutput) {
        out.writeBoolean(successful)
        out.writeUTF(message)
        out.writeBoolean(closedSmena)
    }

    companion object {

        fun of(in_: DataInputStream): PacketLoginOLDResponse {
            val successful = in_.readBoolean()
            val message = in_.readUTF()
            val closedSmena = in_.readBoolean()
            // The constructor takes closedSmena first, so the values are passed by position, not
            // in stream order.
            return PacketLoginOLDResponse(closedSmena, successful, message)
        }
    }
}
