/*
 * Base class for responses that report a success flag and a message text, written under the keys s
 * and m.
 */
package rhen.taxiandroid.protocol

abstract class AbstractPacketSimpleResponse(
        val isSuccessful: Boolean,
        val message: String
) : AbstractPacketUniversal() {

    override fun toString(): String {
        return "AbstractPacketSimpleResponse [message=" + message + ", successful=" + isSuccessful + "]"
    }

    override fun writeUniversalInternal(out: MapDataWrapper) {
        out.putBool("s", isSuccessful)
        out.putString("m", message)
    }

}
