/*
 * Builds the driver's settings screen from an XML preference resource and keeps each item's
 * summary in step with its stored value. onCreate looks up each preference, fills in its summary
 * and registers this activity as the change listener for most of them, so onPreferenceChange
 * updates the visible summary as soon as the user edits a value. Orientation is handled twice: the
 * list change updates the summary, and the later shared-preference write triggers
 * onSharedPreferenceChanged, which applies the new screen orientation. The shared-preferences
 * listener is registered in onCreate and removed in onDestroy, and both methods reload
 * TaxiSettings so it holds the saved edits.
 */
package rhen.taxiandroid.ngui

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.preference.CheckBoxPreference
import android.preference.EditTextPreference
import android.preference.ListPreference
import android.preference.Preference
import android.preference.Preference.OnPreferenceChangeListener
import android.preference.PreferenceActivity
import android.preference.PreferenceManager
import android.preference.PreferenceScreen

import rhen.taxiandroid.system.TaxiSettings

import lime.taxi.driver.id175.R

class frmPrefs : PreferenceActivity(), OnPreferenceChangeListener, OnSharedPreferenceChangeListener {
    lateinit var prefs: TaxiSettings
    private lateinit var orientPref: ListPreference // ориентация экрана
    private lateinit var connectScreen: PreferenceScreen // ссылка на категорию настроек коннекта с сервером
    private lateinit var passwordPref: EditTextPreference
    private lateinit var server1Pref: EditTextPreference // сервер1
    private lateinit var port1Pref: EditTextPreference // Порт1
    private lateinit var server2Pref: EditTextPreference // сервер2
    private lateinit var port2Pref: EditTextPreference // Порт2
    private lateinit var portUpdPref: EditTextPreference // Порт обновлений
    private lateinit var notSaveEkipPref: CheckBoxPreference
    lateinit var mapAppPref: IconPreference // приложение для вызова штатного навигатора программ
    lateinit var appListAdapter: AppChooserAdapter

    /**
     * Index i of orientNames pairs with the value string "i" in orientValues and with case i in
     * applyOrientation, so a stored orientation must be 0 to 3; for example, stored 2 shows
     * "Портретная перевернутая" and requests reverse portrait.
     */
    private val orientNames = arrayOf("Портретная", "Альбомная", "Портретная перевернутая", "Альбомная перевернутая")
    private val orientValues = arrayOf(0.toString(), 1.toString(), 2.toString(), 3.toString())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        addPreferencesFromResource(R.layout.frmprefs)

        prefs = (applicationContext as TaxiApplication).prefs

        // Applied before the preferences are bound, so the settings screen opens in the
        // orientation the user already chose.
        applyOrientation(prefs.orientation)

        orientPref = findPreference(this.resources.getString(R.string.pref_orient)) as ListPreference
        orientPref.entries = orientNames
        orientPref.entryValues = orientValues
        // The list stores strings, so the integer is turned into "0" to "3" to match an entry in
        // orientValues.
        orientPref.value = "" + prefs.orientation
        orientPref.summary = orientNames[prefs.orientation]
        orientPref.onPreferenceChangeListener = this

        // Вызов приложения для штатной навигации
        mapAppPref = findPreference("iconpref_mapapp") as IconPreference
        // The chosen navigation app is looked up by its saved package name; info is null when no
        // listed app matches, which leaves the summary as "Не выбрано".
        appListAdapter = AppChooserAdapter.buildAdapter(this, prefs.session)
        val info = appListAdapter.findAppByPackage(prefs.getMapAppPackage())

        mapAppPref.title = "Приложение для навигации"
        // запишем в качестве значения текущую иконку приложени
        if (info != null) {
            mapAppPref.icon = info.icon
            mapAppPref.summary = info.title
        } else {
            mapAppPref.summary = "Не выбрано"
        }

        // обработчик на нажатие
        mapAppPref.onPreferenceClickListener = ProgramChooserClickListener(this)

        connectScreen = findPreference("pref_connect") as PreferenceScreen

        server1Pref = findPreference("pref_server1") as EditTextPreference
        server1Pref.summary = server1Pref.getText()
        server1Pref.onPreferenceChangeListener = this

        port1Pref = findPreference("pref_port1") as EditTextPreference
        port1Pref.summary = port1Pref.text
        port1Pref.onPreferenceChangeListener = this

        server2Pref = findPreference("pref_server2") as EditTextPreference
        server2Pref.summary = server2Pref.getText()
        server2Pref.onPreferenceChangeListener = this

        port2Pref = findPreference("pref_port2") as EditTextPreference
        port2Pref.summary = port2Pref.text
        port2Pref.onPreferenceChangeListener = this

        portUpdPref = findPreference("pref_portupd") as EditTextPreference
        portUpdPref.summary = portUpdPref.text
        portUpdPref.onPreferenceChangeListener = this

        notSaveEkipPref = findPreference(this.resources.getString(R.string.pref_notSaveEkip)) as CheckBoxPreference
        notSaveEkipPref.onPreferenceChangeListener = this

        // Connection settings can be opened only when TaxiSettings.isAppPackage returns true for
        // this context.
        connectScreen.isEnabled = TaxiSettings.isAppPackage(this)

        passwordPref = findPreference("pref_password_connect") as EditTextPreference
        // The password field is cleared on every open, so the check below always finds it
        // different from defaultPassword and the server fields start disabled with blank
        // summaries; this preference uses PrefsChangeListener, not this activity, as its change
        // listener.
        passwordPref.text = ""
        passwordPref.onPreferenceChangeListener = PrefsChangeListener(this)

        val colCountPref = findPreference("pref_colCount") as EditTextPreference
        colCountPref.summary = colCountPref.text
        colCountPref.onPreferenceChangeListener = this
        val rowCountPref = findPreference("pref_rowCount") as EditTextPreference
        rowCountPref.summary = rowCountPref.text
        rowCountPref.onPreferenceChangeListener = this

        if (passwordPref.text != defaultPassword) setServerFieldsEnabled(false)

        // Registered only after all preferences are bound, since the callback writes to
        // orientPref.summary.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this)

        prefs.loadPreferences()
    }

    override fun onDestroy() {
        super.onDestroy()
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this)
        // Reloads after the screen closes so TaxiSettings picks up everything written while it was
        // open.
        prefs.loadPreferences()
    }

    // обработчик изменения состояния объектов
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        // When the checkbox is checked, prefs.resetSettings runs; returning early keeps the
        // Boolean value from being cast to CharSequence as a summary below.
        if (preference.key == this.resources.getString(R.string.pref_notSaveEkip)) {
            val isChecked = newValue as Boolean
            if (isChecked) prefs.resetSettings()

            return true
        }

        if (preference.key == this.resources.getString(R.string.pref_orient)) {
            // List values arrive as "0" to "3"; for example "1" gives index 1 and the summary
            // "Альбомная".
            val value = (newValue as String).toInt()
            orientPref.summary = orientNames[value]
        } else {
            // Reached by the server, port and grid-size text fields, whose new string values
            // become the summary.
            preference.summary = newValue as CharSequence
        }

        return true
    }

    // нажатие кнопки
    override fun onPreferenceTreeClick(preferenceScreen: PreferenceScreen, preference: Preference): Boolean {
        // Only the callsign item is intercepted; every other click goes to the default handling,
        // which opens nested screens.
        if (preference.key == this.resources.getString(R.string.pref_autch_сlose)) {
            showCallsignDialog()
            return true
        }

        return super.onPreferenceTreeClick(preferenceScreen, preference)
    }

    // обработчик сохранения параметров
    override fun onSharedPreferenceChanged(sp: SharedPreferences, key: String) {
        if (key == this.resources.getString(R.string.pref_orient)) {
            // Read as a string with "0" as the fallback, so a missing value means portrait.
            val o = sp.getString(key, 0.toString())!!.toInt()
            // This runs after the value is saved, so the rotation takes effect at once while the
            // screen is still open.
            applyOrientation(o)

            orientPref.summary = orientNames[o]
        }
    }

    override fun onStart() {
        (TaxiApplication.getInstance()).tracker.trackScreenView(this)
        super.onStart()
    }

    private fun showCallsignDialog() {
        AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Сменить позывной?")
                .setMessage("Вам нужно будет заново ввести позывной и пароль")
                .setNegativeButton("Сменить", PrefsSaveListener(this))
                .setPositiveButton("Отмена", NoOpClickListener.INSTANCE)
                .show()
    }

    /**
     * Disabling blanks the summaries so stored server addresses and ports are not shown, and
     * enabling restores each summary from its field's stored text; the enabled flag of all five
     * fields is set the same way in both cases.
     */
    fun setServerFieldsEnabled(enabled: Boolean) {
        if (!enabled) {
            server1Pref.summary = ""
            server2Pref.summary = ""
            port1Pref.summary = ""
            port2Pref.summary = ""
            portUpdPref.summary = ""
        } else {
            server1Pref.summary = server1Pref.text
            server2Pref.summary = server2Pref.text
            port1Pref.summary = port1Pref.text
            port2Pref.summary = port2Pref.text
            portUpdPref.summary = portUpdPref.text
        }
        server1Pref.isEnabled = enabled
        server2Pref.isEnabled = enabled
        port1Pref.isEnabled = enabled
        port2Pref.isEnabled = enabled
        portUpdPref.isEnabled = enabled
    }

    /**
     * Values outside 0 to 3 match no branch and leave the current orientation unchanged.
     */
    @SuppressLint("WrongConstant")
    private fun applyOrientation(orientation: Int) {
        when (orientation) {
            1 ->
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

            0 ->
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

            2 ->
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT

            3 ->
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
        }
    }

    companion object {
        /**
         * Compared in onCreate with the password field's text to decide whether the server fields
         * start enabled.
         */
        const val defaultPassword = "00100"
    }
}
