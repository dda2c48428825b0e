package rhen.taxiandroid.protocol

/**
 * No payload: readPacket builds it without reading from the stream.
 */
class PacketEchoResponse : AbstractPacketSimple() {
    override fun toString(): String {
        return "PacketEchoResponse []"
    }
}
