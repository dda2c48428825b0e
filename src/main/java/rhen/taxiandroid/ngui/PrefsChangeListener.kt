/*
 * Enables the server preference fields only when the new value equals frmPrefs.defaultPassword and
 * disables them otherwise; it always accepts the change.
 */
package rhen.taxiandroid.ngui

import android.preference.Preference

internal class PrefsChangeListener constructor(private val prefs: frmPrefs) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference?, o: Any?): Boolean {
        // Casts the new value to String, so any other value type throws.
        if ((o as String) != frmPrefs.defaultPassword) {
            prefs.setServerFieldsEnabled(false)
        } else {
            prefs.setServerFieldsEnabled(true)
        }
        return true
    }
}
