package rhen.taxiandroid.comm

/**
 * A client state and sub-state waiting to be shown by frmTemp.
 */
class PendingState(val state: Int, val subState: Int)
