/*
 * Delivers a push message straight to LimeFirebaseMessagingService.onMessageReceived and follows
 * the activity it starts. The started intent must target frmFcmMessage and must not carry the
 * unrelated "other" data entry. The screen built from that intent must show the data's title and
 * body in its two text views.
 */
package rhen.taxiandroid.system

import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import lime.taxi.driver.id175.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rhen.taxiandroid.ngui.frmFcmMessage

@RunWith(RobolectricTestRunner::class)
class PushMessageTest {
    @Test
    fun pushMessageOpensFcmMessageShowingTitleAndBody() {
        val service = Robolectric.setupService(LimeFirebaseMessagingService::class.java)
        val data = mapOf("title" to "Новость", "body" to "Смена с 8:00", "other" to "x")
        service.onMessageReceived(RemoteMessage("sender", data, RemoteMessage.Notification("Смена с 8:00")))

        // Robolectric's shadow records the intent the service passed to startActivity.
        // nextStartedActivity hands it back.
        val intent = shadowOf(service).nextStartedActivity
        assertEquals(frmFcmMessage::class.java.name, intent.component!!.className)
        assertNull(intent.getStringExtra("other"))
        // The activity is created from that same intent, so the title and body can reach it only
        // through what the intent carries.
        val screen = Robolectric.buildActivity(frmFcmMessage::class.java, intent).setup().get()
        assertEquals("Новость", screen.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("Смена с 8:00", screen.findViewById<TextView>(R.id.tvBody).text.toString())
    }
}
