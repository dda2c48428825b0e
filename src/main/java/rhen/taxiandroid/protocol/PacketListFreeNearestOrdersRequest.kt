/*
 * Requests the free nearest orders for the given stoyanId. of reads the id from the key sid and
 * gives -1 when it is absent. Writing is inherited from AbstractPacketForStoyanRequest.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream

class PacketListFreeNearestOrdersRequest(stoyanId: Int) : AbstractPacketForStoyanRequest(stoyanId) {



    @Override
    override fun toString(): String {
        return "PacketListFreeNearestOrdersRequest [stoyanId=" + stoyanId + "]";
    }

    companion object {
        fun of(in_: DataInputStream): PacketListFreeNearestOrdersRequest {
            var stoyanId = getMapDataWrapper(in_).getInt("sid", -1);
            return PacketListFreeNearestOrdersRequest(stoyanId);
        }
    }
}
