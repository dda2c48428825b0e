/*
 * Runs one cost announcement on its own thread, so the caller does not wait while the words play.
 */
package rhen.taxiandroid.system

import app.money.Currency
import java.math.BigDecimal

internal class CostAnnouncer(
    private val player: SoundPlayer,
    private val costFull: BigDecimal,
    private val costToPay: BigDecimal,
    private val currency: Currency
) : Thread(){

    override fun run() {
        player.announceCost(costFull,costToPay,currency)
    }

}
