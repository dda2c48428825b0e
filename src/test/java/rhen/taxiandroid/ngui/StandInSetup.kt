package rhen.taxiandroid.ngui

import android.preference.PreferenceManager
import android.widget.Button
import lime.taxi.driver.id175.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The dispatch stand-in's data file (tests run from the app module or the repository root). */
val dispatchDataFile: File = listOf(File("../stubs/server/dispatch-data.json"), File("stubs/server/dispatch-data.json")).first { it.exists() }

/** Tests that run the session begin behind the licence: it is accepted on its own screen, as a driver does. */
fun acceptLicence() {
    Robolectric.buildActivity(frmLicenseInfo::class.java).setup().get().findViewById<Button>(ViewIds.btnOk).performClick()
}

/** Both servers of the settings point at the stand-in on 127.0.0.1:[port]; a call sign is stored when given. */
fun pointSettingsAt(port: Int, callSign: Int? = null) {
    val app = RuntimeEnvironment.getApplication() as TaxiApplication
    val res = app.resources
    val edit = PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putString(res.getString(R.string.pref_server1), "127.0.0.1").putString(res.getString(R.string.pref_server2), "")
        .putString(res.getString(R.string.pref_port1), "$port").putString(res.getString(R.string.pref_port2), "$port")
    if (callSign != null) edit.putString(res.getString(R.string.pref_pozyvnoi), "$callSign")
    edit.commit()
    app.prefs.loadPreferences()
}
