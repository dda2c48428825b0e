/*
 * Handles Firebase Cloud Messaging messages by logging the sender and payloads and then opening
 * the frmFcmMessage screen. Every received message starts that activity, even one with no data
 * payload. Only the data keys title, body, payload and payloadtype are copied into the Intent as
 * string extras, and all other keys are dropped. Text from the notification payload is logged but
 * never passed to the screen.
 */
package rhen.taxiandroid.system

import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.slf4j.LoggerFactory
import rhen.taxiandroid.ngui.frmFcmMessage

class LimeFirebaseMessagingService : FirebaseMessagingService() {
    private val log = LoggerFactory.getLogger(LimeFirebaseMessagingService::class.java)

    private fun logTaskDone() {
        log.debug("Short lived task is done.")
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        log.debug("From: ${remoteMessage.from}")
        if (remoteMessage.data.size > 0) {
            log.debug("Message data payload: ${remoteMessage.data}")
            logTaskDone()
        }
        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            log.debug("Message Notification Body: ${remoteMessage.notification?.body}")
        }
        // FLAG_ACTIVITY_NEW_TASK is needed because a Service, not an Activity, starts the
        // activity.
        val frmMsg = Intent(this, frmFcmMessage::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        for (k in remoteMessage.data.keys) {
            if (k == "title" || k == "body" || k == "payload" || k == "payloadtype") {
                frmMsg.putExtra(k, remoteMessage.data[k])
            }
        }
        startActivity(frmMsg)
    }
}
