/*
 * Checks that settings edited into the server's data reach the app: intervalSendGPS is set to 1,
 * and both coefficient display flags are set to true. The rig and the login run as field
 * initializers, so each test starts with that server and a logged-in Session. tearDown destroys
 * the stand list, when a test opened one, before it stops the rig.
 */
package rhen.taxiandroid.ngui

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import com.fasterxml.jackson.databind.node.ObjectNode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Settings of the server that reach the screens and the GPS sending (issue 16), with the stand-in's data changed. */
@RunWith(RobolectricTestRunner::class)
class ServerPrefsTest {
    private val r = ScreenRig { (it.path("settings") as ObjectNode).put("intervalSendGPS", 1).put("showDynKoef", true).put("showDynKoefDetail", true) }
    private val session = r.loggedIn(123, "123456")
    private var list: ActivityController<frmStoyanList>? = null

    @After
    fun tearDown() {
        // Destroying the list before r.stop() ends its refresh timer before the server goes away.
        list?.destroy() // its refresh timer goes with it
        r.stop()
    }

    /**
     * Enables the GPS provider on the Session's LocationManager and feeds it one fix with the
     * given latitude, a fixed longitude, 5 m accuracy and the current time.
     */
    private fun fix(lat: Double) {
        val lm = session.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = 37.61; accuracy = 5f; time = System.currentTimeMillis()
        })
    }

    @Test
    fun gpsFixesReachTheServerAtItsInterval() {
        session.gpsMeter.setSatelliteCount(5)
        fix(55.75)
        r.waitFor("first point") { r.server.lastPoint(123)?.latitude == 55.75 }
        val first = System.currentTimeMillis()
        fix(55.76)
        r.waitFor("second point") { r.server.lastPoint(123)?.latitude == 55.76 }
        // The gap must exceed 800 ms, so the second fix is held back by the configured interval
        // rather than sent at once.
        assertTrue(System.currentTimeMillis() - first > 800)
    }

    @Test
    fun coefficientBlockShowsAndOpensItsNewsPage() {
        list = Robolectric.buildActivity(frmStoyanList::class.java).setup()
        val bar = frmStoyanList.getStatusBar(list!!.get())
        val block = bar.findViewById<View>(ViewIds.llRating)
        r.waitFor("coefficient block") { block.visibility == View.VISIBLE }
        block.performClick()
        // With the flags on, the coefficient block becomes visible, and tapping it starts frmNews
        // with showtype 4.
        assertEquals(4, r.started(frmNews::class.java).getIntExtra("showtype", 0))
    }
}
