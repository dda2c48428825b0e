package rhen.taxiandroid.protocol

/**
 * No payload: readPacket builds it without reading from the stream.
 */
class PacketEchoRequest : AbstractPacketSimple() {
    override fun toString(): String {
        return "PacketEchoRequest []"
    }
}
