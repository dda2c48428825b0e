/*
 * Base class for requests that carry a stoyanId, which is serialized under the key sid.
 */
package rhen.taxiandroid.protocol

abstract class AbstractPacketForStoyanRequest(
        val stoyanId: Int
) : AbstractPacketUniversal() {

    override fun writeUniversalInternal(out: MapDataWrapper) {
        out.putInt("sid", stoyanId);
    }

}
