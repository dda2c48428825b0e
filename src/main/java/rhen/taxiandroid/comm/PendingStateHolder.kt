/*
 * Single-slot holder where a set overwrites any earlier state, and takePendingState returns and
 * clears the state under the holder's lock, so each stored state is handed out at most once.
 */
package rhen.taxiandroid.comm

class PendingStateHolder {
    private var pendingState: PendingState? = null

    fun setPendingState(pendingState: PendingState) {
        synchronized(this) {
            this.pendingState = pendingState
        }
    }

    val isEmpty: Boolean
        get() = pendingState == null

    fun takePendingState(): PendingState? {
        synchronized(this) {
            val copy = pendingState
            pendingState = null
            return copy
        }
    }
}
