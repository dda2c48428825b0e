/*
 * Single-method callback that receives one StoyanRecord for each stand event.
 */
package rhen.taxiandroid.comm

import rhen.taxiandroid.protocol.StoyanRecord

interface StoyanEventListener {
    fun onEvent(stoyan: StoyanRecord)
}
