/*
 * Application class that keeps a static reference to itself and, in the main process, sets up the
 * shared settings, sound player, logging, notification channels and analytics tracker. The
 * instance is stored in the initializer, so getInstance works as soon as the framework builds the
 * application. prefs, soundPlayer and tracker are lateinit and stay unset in any process whose
 * name contains a colon, so reading them there throws.
 */
package rhen.taxiandroid.ngui

import android.app.Application
import android.content.Context
import android.os.Build
import rhen.taxiandroid.system.Analytics
import rhen.taxiandroid.system.NotificationChannels
import rhen.taxiandroid.system.SoundPlayer
import rhen.taxiandroid.system.TaxiSettings
import rhen.taxiandroid.system.log.LogConfigurator

class TaxiApplication : Application() {

    companion object {
        private lateinit var instance: TaxiApplication

        fun getInstance(): TaxiApplication {
            return instance
        }

        /**
         * From Android P on, the platform API gives the name. Earlier versions call a hidden
         * ActivityThread method by reflection, and any exception leaves the name empty.
         */
        fun currentProcessName(): String {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return Application.getProcessName()
            }
            var processName = ""
            try {
                val activityThread = Class.forName("android.app.ActivityThread")
                // Older platforms use a different ActivityThread method, chosen here by SDK level.
                val methodName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                ) "currentProcessName" else "currentPackageName"
                val declaredMethod = activityThread.getDeclaredMethod(methodName)
                processName = declaredMethod.invoke(null) as String
            } catch (e: Exception) {
            }

            return processName
        }
    }

    init {
        instance = this
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Must run in attachBaseContext, after super, so that secondary dex files can be loaded
        // before onCreate or any class in them runs.
        android.support.multidex.MultiDex.install(this)
    }

    lateinit var prefs: TaxiSettings
        private set

    lateinit var soundPlayer: SoundPlayer
        private set

    lateinit var tracker: Analytics
        private set

    override fun onCreate() {
        super.onCreate()
        val processName = currentProcessName()
        // Secondary processes (name contains ':') skip the initialisation
        if (!processName.contains(":")) {
            // Analytics is activated before the tracker instance is created at the end.
            Analytics.activate(this)
            prefs = TaxiSettings(this)
            // prefs must be built first because the sound player takes its files directory.
            soundPlayer = SoundPlayer(prefs.filesDir)
            // Called only for its side effects; the returned instance is not kept.
            LogConfigurator.getInstance()
            NotificationChannels.createChannels(this)
            tracker = Analytics(this)
        }
    }
}
