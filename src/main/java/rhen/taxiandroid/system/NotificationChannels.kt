package rhen.taxiandroid.system

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import lime.taxi.driver.id175.R

object NotificationChannels {
    /**
     * Obsolete channel ids that are removed at startup. The current ids come from string
     * resources.
     */
    private val CHANNEL_IDS = arrayOf(
        "limetaxi_drver_notification_channel_id175",
        "limetaxi_driver_notification_wo_show_badge_channel_id175"
    )

    private fun createDefaultChannel(context: Context) {
        val name = context.getString(R.string.notification_channel_default_id)
        val descriptionText = context.getString(R.string.channel_default_description)
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        // The channel id comes from a resource, so changing that string creates a new channel
        // instead of altering this one.
        val channel = NotificationChannel(name, context.getString(R.string.channel_default_name), importance).apply {
            description = descriptionText
        }
        // Register the channel with the system. You can't change the importance
        // or other notification behaviors after this.
        val notificationManager = context.getSystemService(NotificationManager::class.java)
        // Creating a channel that already exists only updates its name and description, so this
        // can run on every start.
        notificationManager!!.createNotificationChannel(channel)
    }

    private fun createIndicatorChannel(context: Context) {
        val name = context.getString(R.string.notification_channel_indicator_id)
        val descriptionText = context.getString(R.string.channel_indicator_description)
        val importance = NotificationManager.IMPORTANCE_LOW
        val channel = NotificationChannel(name, context.getString(R.string.channel_indicator_name), importance).apply {
            description = descriptionText
            // The low-importance indicator channel shows no launcher badge.
            setShowBadge(false)
        }
        // Register the channel with the system. You can't change the importance
        // or other notification behaviors after this.
        val notificationManager = context.getSystemService(NotificationManager::class.java)
        notificationManager!!.createNotificationChannel(channel)
    }

    private fun deleteLegacyChannels(context: Context) {
        val notificationManager = context.getSystemService(NotificationManager::class.java)
        for (id in CHANNEL_IDS) {
            // Only channels that currently exist are deleted.
            if (notificationManager!!.getNotificationChannel(id) != null) notificationManager.deleteNotificationChannel(id)
        }
    }


    fun createChannels(context: Context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Legacy channels are removed before the current ones are created, so they no longer
            // appear in system settings.
            deleteLegacyChannels(context)
            createIndicatorChannel(context)
            createDefaultChannel(context)
        }
    }

}
