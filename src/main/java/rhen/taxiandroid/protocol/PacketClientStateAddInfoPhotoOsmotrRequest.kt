package rhen.taxiandroid.protocol

/**
 * No payload: readPacket builds it without reading from the stream.
 */
class PacketClientStateAddInfoPhotoOsmotrRequest : AbstractPacketSimple() {
    override fun toString(): String {
        return "PacketClientStateAddInfoPhotoOsmotrRequest []"
    }
}
