/*
 * Asks the shared Session for the fiscal check state every half second until the response status
 * is 2 or 3 or the task is cancelled. The last response stays readable through response. The task
 * returns true only for status 2. A null Session or a thrown error just leads to another attempt.
 */
package rhen.taxiandroid.system.task

import rhen.taxiandroid.comm.Session
import rhen.taxiandroid.protocol.PacketFiscalCheckResponse

/**
 * Polls the fiscal check state until it is final
 *
 */
class FiscalCheckTask(private val recreate: Boolean) : ProgressAsyncTask() {
    var response: PacketFiscalCheckResponse? = null
        private set

    override fun doInBackground(vararg params: Void?): Boolean {
        var succeeded = false
        while (true) {
            if (isCancelled) {
                break
            }
            try {
                val session = Session.instance
                // When Session.instance is null, response becomes null and polling continues.
                response = session?.sendFiscalCheck(recreate)
                // status 2 or 3 ends the polling, only 2 counts as success
                if (response != null && (response!!.status == 2 || response!!.status == 3)) {
                    succeeded = response!!.status == 2
                    break
                }
            } catch (e: Exception) {
                log.error(
                    "Ошибка при запросе состояния фискального чека ",
                    e
                )
            }

            try {
                // An interrupt here is only printed; the next isCancelled check decides whether to
                // stop.
                Thread.sleep(500)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
        return succeeded
    }

    init {
        // This status is the first message a listener gets from setListener.
        this.status = "Создание чека"
    }
}
