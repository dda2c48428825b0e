/*
 * Holds only the sent packet type number and writes an empty body.
 */
package rhen.taxiandroid.protocol

import java.io.DataOutput

class PacketUnknown(val sentPacketType: Int) : Packet() {
    override fun toString(): String = "PacketUnknown [sentPacketType=$sentPacketType]"

    protected override fun writeInternal(out: DataOutput) {}
}
