package rhen.taxiandroid.ngui

import android.widget.Button
import org.robolectric.Robolectric
import stubs.DispatchServer
import java.io.File

/** The dispatch stand-in's data file (tests run from the app module or the repository root). */
val dispatchDataFile: File = listOf(File("../stubs/server/dispatch-data.json"), File("stubs/server/dispatch-data.json")).first { it.exists() }

/** Tests that run the session begin behind the licence: it is accepted on its own screen, as a driver does. */
fun acceptLicence() {
    Robolectric.buildActivity(frmLicenseInfo::class.java).setup().get().findViewById<Button>(ViewIds.btnOk).performClick()
}

/** The dispatch stand-in on the port the app's resources name (127.0.0.1:2008): the app's own settings reach it. */
fun startDispatch(data: File = dispatchDataFile): DispatchServer = DispatchServer.start(2008, data)
