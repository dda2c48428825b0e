/*
 * Sets the update state to 1, runs UpdateChecker.checkForUpdate, then sets the state to 3 even if
 * the check threw. It returns whether an update is available, or false on error.
 */
package rhen.taxiandroid.system.task

import rhen.taxiandroid.system.TaxiSettings
import rhen.taxiandroid.system.UpdateChecker

/**
 * Runs update check
 *
 */
class VersionCheckTask(private val prefs: TaxiSettings) : ProgressAsyncTask() {

    init {
        this.status = "Проверка обновления"
    }

    override fun doInBackground(vararg params: Void?): Boolean {
        var updateAvailable = false
        prefs.versionStorage.setUpdateState(1)
        try {
            updateAvailable = UpdateChecker(this.prefs).checkForUpdate()
        } catch (e: Exception) {
            log.error("Ошибка при обновлении ", e)
        }
        prefs.versionStorage.setUpdateState(3)
        return updateAvailable
    }
}
