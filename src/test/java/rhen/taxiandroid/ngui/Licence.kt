package rhen.taxiandroid.ngui

import android.widget.Button
import org.robolectric.Robolectric

/** Tests that run the session begin behind the licence: it is accepted on its own screen, as a driver does. */
fun acceptLicence() {
    Robolectric.buildActivity(frmLicenseInfo::class.java).setup().get().findViewById<Button>(ViewIds.btnOk).performClick()
}
