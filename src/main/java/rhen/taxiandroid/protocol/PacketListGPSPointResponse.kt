package rhen.taxiandroid.protocol

/**
 * No payload: readPacket builds it without reading from the stream.
 */
class PacketListGPSPointResponse : AbstractPacketSimple() {
    override fun toString(): String {
        return "PacketListGPSPointResponse []"
    }
}
