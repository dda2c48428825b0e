/*
 * Sets the update state to 2 while UpdateDownloader, given this task, downloads the files.
 * Afterwards it sets the state to 3, whether the download succeeded, failed or threw. Cancellation
 * also sets 3. The result is false on error.
 */
package rhen.taxiandroid.system.task

import rhen.taxiandroid.system.TaxiSettings
import rhen.taxiandroid.system.UpdateDownloader

/**
 * Downloads the update's files
 *
 */
class UpdateTask(private val prefs: TaxiSettings) : ProgressAsyncTask() {

    init {
        this.status = "Проверка обновления"
    }

    override fun doInBackground(vararg params: Void?): Boolean {
        var downloaded = false
        prefs.versionStorage.setUpdateState(2)
        try {
            val upd = UpdateDownloader(this.prefs, this)
            downloaded = upd.download()
        } catch (e: Exception) {
            log.error("Ошибка при обновлении ", e)
        }

        prefs.versionStorage.setUpdateState(3)
        return downloaded
    }

    override fun onCancelled() {
        super.onCancelled()
        this.prefs.versionStorage.setUpdateState(3)
    }
}
