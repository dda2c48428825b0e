/*
 * Holds one Context's runtime settings and session state, backed by a private preferences file and
 * the default preferences that the settings screens edit. Construction creates the files
 * directory, installs the uncaught-exception handler and runs loadPreferences, which fills the
 * server hosts and ports, call sign, grid size, password, theme and stored registration data. The
 * lateinit fields password, currTheme and currThemeMode can only be read after that. Setters write
 * through one shared editor, some with commit and some with apply. Theme changes go through
 * updateThemeByLocation and applyTheme, which call into session, and getActiveServer with
 * activePort alternates between the two servers.
 */
package rhen.taxiandroid.system

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.preference.PreferenceManager
import android.provider.Settings
import android.widget.Toast
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.File
import java.security.SecureRandom
import java.util.Date
import java.util.TimeZone
import lime.taxi.driver.id175.R
import rhen.taxiandroid.comm.Session
import rhen.taxiandroid.ngui.frmGPSMeter
import rhen.taxiandroid.ngui.frmStateClient
import rhen.taxiandroid.ngui.frmStoyanList
import rhen.taxiandroid.protocol.District
import rhen.taxiandroid.protocol.GPSPointRecord
import rhen.taxiandroid.protocol.tariff.TaxometrTariff
import rhen.taxiandroid.register.RegisterDataHolder
import rhen.taxiandroid.register.result.RegisterData

class TaxiSettings(private val context: Context) {

    class DeviceCredentials(val deviceId: Int, val password: String)
    /**
     * One entry parsed out of incompatiblePrograms by parseIncompatiblePrograms.
     */
    class IncompatiblePackage(val pkgName: String, val pkgDescr: String)

    object PhoneUtils {
        /**
         * The masked size constants are ordered, so >= LARGE is true for both large and xlarge
         * layouts.
         */
        fun isTablet(ctx: Context): Boolean = (ctx.resources.configuration.screenLayout and
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    companion object {
        /**
         * Name of the private preferences file behind prefs. Server, port and call-sign values
         * live in the default shared preferences instead.
         */
        private var prefsName = "myCustomSharedPrefs"
        /**
         * Returned by getThemeIndex for any theme other than "day".
         */
        private var themeIndexNight = Int.MIN_VALUE

        fun isAppPackage(ctx: Context): Boolean {
            // loadPreferences uses this to decide whether hosts and ports come from the editable
            // default preferences or only from resources.
            return ctx.packageName == "rhen.taxiandroid.ngui"
        }
    }

    /**
     * Holds a screen class name, which updateThemeByLocation compares against three screen
     * classes.
     */
    var currentScreen = ""
    private val prefs: SharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    /**
     * One editor is shared by every setter. A put is written out by whichever commit (synchronous)
     * or apply (asynchronous) runs next on it, even if that flush comes from another method.
     */
    private val prefsEditor: SharedPreferences.Editor = prefs.edit()

    private var serverHost1 = ""
    private var serverHost2 = ""

    /**
     * These defaults are replaced by loadPreferences, but a port that fails to parse keeps its
     * current value.
     */
    private var serverPort1 = 2008
    private var serverPort2 = 2008
    private var updatePort = 80
    private var callSign = 123

    var breakingNewsId = -1
    lateinit var password: String
    private lateinit var currTheme: String
    lateinit var currThemeMode: String
        private set
    private var mapAppPackage: String? = null

    var sessionKey = ""
        set(sessionKey) {
            field = sessionKey
            if (registerData != null) {
                RegisterDataHolder.clean()
                setRegisterData(null)
            }
        }
    var sessionTag = ""
    private var rowCount = 4
    private var colCount = 4
    var requestDelayMs = 5000L
        private set
    var timeoutMs = 15000L
    var pollIntervalMs = 60000L
    var reconnectDelayMs = 20000L
    val idleTimeoutMs = 25000L
    /**
     * Starts from the device zone's raw offset, so daylight saving is not included.
     */
    var timezoneOffsetHours: Int = getDefaultTimezoneHours()
    /** The fixed zone of the hour offset: 3 gives "GMT+3", -2 gives "GMT-2". */
    val offsetTimeZone: TimeZone get() = TimeZone.getTimeZone("GMT%+d".format(timezoneOffsetHours))
    var tariffSet: Boolean = false
    var customerName: String? = null
    private var restartTaxometer = false
    private var lastCompletedOrder = 0

    val tariffs = ArrayList<TaxometrTariff>()
    private var soundFreeOrder = true
    var mapNavigationEnabled = false
    var connected = false
    var selectedIds = ArrayList<Int>()
        private set
    var orderActive = false
    var askRating = false
    var tariffIndex = 0
    var gpsSendIntervalMs = 0
    var pageIndex = 0
    var deviceCredentials: DeviceCredentials? = null
    var orientation = 0
    var isMeetOrderAvailable = false
    var isMeetOrderForAuto = false
    var isShowDynKoef = false
    var isShowDynKoefDetail = false
    var shiftOpen = false
    var isShowFeatures = false
    var gpsFixed = false
    var driverRank = 0
    var onlineStatus = false
    var gpsCount = 0
    var session: Session? = null
    var newsShown = false
    var tripCompleted: Boolean = false
    var districtId: Int = 0
    // Server settings (PacketPrefsCommon) that Session copies here, and local screen flags.
    var checkFinishMode = 0
    var limDistEnableTax = 0
    var addRouteCount = 0
    var showFreeOrder_strict = false
    var isPredvarOrderForAuto = false
    var isPayByCardEnabled = false
    var isLateButtonEnabled = false
    var isFareMeterRunning = false
    var waitTimeList = arrayListOf(5, 10, 15, 20, 25, 30)
    var statusNames = arrayOf("Да","Нет","Стою ниже","Стою выше","Стою у шлагбаума",
        "Подъезжаю","Закройте смену","Задерживаюсь","Уточните адрес","Подъехать со двора?",
        "Неправильная стоянка","Другое")
    var serverVersion: Int = 0
    var requiredAppVersion: Int = 0
    var appVersion: String = ""
    var initialized: Boolean = true
    var serverUrl: String = ""
    var incompatiblePrograms: String = ""
        private set
    var isOnServerTime: Boolean = false
    private var doNotSaveEkip = false

    /**
     * Ends with "/", so file names can be appended directly.
     */
    val filesDir: String = filesDirPath()

    private var registerData: RegisterData? = null
    /**
     * buildAuthenticatedUrl inserts credentials right after the first occurrence of this.
     */
    private val urlSeparator = "//"
    private var districts: List<District> = ArrayList()
    private val log: Logger = LoggerFactory.getLogger(TaxiSettings::class.java)
    /**
     * Empty when the system returns no id.
     */
    val androidId: String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    /**
     * Sentinel with id -1. selectDefaultDistrict compares against it by identity.
     */
    private val unknownDistrict = District(-1, "Неизвестно", false)
    var currentDistrict: District = unknownDistrict
    /**
     * Starts true, so the first getActiveServer call flips it to false and returns serverHost1.
     */
    private var useAltServer = true
    private val sunCalc = SunTimeCalculator()

    /**
     * Property initializers and init blocks run in textual order. The directory is created here,
     * after filesDir is set and before versionStorage receives the path.
     */
    init {
        initStorage()
    }

    val versionStorage = UpdateFileList(filesDir)

    /**
     * Runs last, so loadPreferences sees every field already initialised. It is what assigns the
     * lateinit fields.
     */
    init {
        initCrashHandler()
        loadPreferences()
    }

    private fun initCrashHandler() {
        CrashHandler.init()
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance)
    }

    private fun filesDirPath(): String {
        return context.filesDir.toString() + "/"
    }

    private fun initStorage() {
        File(filesDir).mkdirs()
    }

    /** Returns the default time zone's raw offset in hours. */
    private fun getDefaultTimezoneHours(): Int {
        val tz = TimeZone.getDefault()
        // Integer division truncates toward zero. +5:30 (19800000 ms) gives 5, and -3:30 gives -3.
        return tz.rawOffset / 3600000
    }

    private fun selectDefaultDistrict() {
        // A default is chosen only while no district has been set, so later district lists do not
        // override an existing choice.
        if (currentDistrict !== unknownDistrict) return
        // The first district flagged as default wins. With none flagged, the district stays
        // unknown.
        for (district in districts) {
            if (!district.isDefault) continue
            currentDistrict = district
            return
        }
    }

    fun getTripUuid(): String {
        // Returns "" when no trip has been saved.
        return prefs.getString(context.resources.getString(R.string.tripuuid), "")!!
    }

    val httpBaseUrl: String
        get() = "http://$serverHost1:$updatePort/taxiandroid/"

    val isDayTheme: Boolean
        get() = currTheme == "day"

    fun getCallSign(): Int = callSign

    val callSignId: Int
        get() = callSign

    val activePort: Int
        get() = if (!useAltServer) serverPort1 else serverPort2

    val shouldShowLicense: Boolean
        get() = !prefs.getBoolean("acceptedLicenseAgreement", false) &&
                "" != context.getString(R.string.license_agreement_url)

    fun isSoundFreeOrder(): Boolean = soundFreeOrder

    fun setSoundFreeOrder(v: Boolean) {
        soundFreeOrder = v
        prefsEditor.putBoolean("soundFreeOrder", v)
        prefsEditor.commit()
    }

    fun setLicenseAccepted(accepted: Boolean) {
        prefsEditor.putBoolean("acceptedLicenseAgreement", accepted)
        prefsEditor.commit()
    }

    /** Switches to the other server on each call; stays on the first one when no second server is set. */
    fun getActiveServer(): String {
        // Trace: starting from true, the flag flips to false and returns host1. On the next call,
        // if host2 is empty, the flag is forced to true so the flip lands on false again and
        // returns host1. Otherwise it flips to true and returns host2.
        if (!useAltServer && "" == serverHost2) {
            useAltServer = true
        }
        useAltServer = !useAltServer
        return if (!useAltServer) serverHost1 else serverHost2
    }

    fun getColCount(): Int = colCount

    fun getRowCount(): Int = rowCount

    fun getThemeIndex(): Int {
        return if (currTheme == "day") 0 else themeIndexNight
    }

    fun getMapAppPackage(): String {
        // No chosen map app reads as "".
        if (mapAppPackage == null) return ""
        return mapAppPackage!!
    }

    fun setMapAppPackage(s: String?) {
        mapAppPackage = s
        // A null value makes the editor remove the key, so clearing the choice also clears it from
        // storage.
        prefsEditor.putString("choosedMapAppsPackageName", mapAppPackage)
        prefsEditor.commit()
    }

    fun isRestartTaxometer(): Boolean = restartTaxometer

    fun setRestartTaxometer(restart: Boolean) {
        restartTaxometer = restart
        prefsEditor.putBoolean(context.resources.getString(R.string.pref_is_not_restart_taxometer), restartTaxometer)
        prefsEditor.apply()
    }

    fun getLastCompletedOrder(): Int = lastCompletedOrder

    fun setLastCompletedOrder(orderIdx: Int) {
        lastCompletedOrder = orderIdx
        prefsEditor.putInt(context.resources.getString(R.string.pref_idx_last_completed_order), lastCompletedOrder)
        prefsEditor.apply()
    }

    fun setIncompatiblePrograms(incompatiblePrgs: String) {
        // Only stored here. parseIncompatiblePrograms parses it each time it is called.
        incompatiblePrograms = incompatiblePrgs
    }

    /** Parse incompatiblePrograms string ("name|description;...") into a list of (packageName, description) pairs */
    fun parseIncompatiblePrograms(): Collection<IncompatiblePackage> {
        val result = ArrayList<IncompatiblePackage>()
        val ps = incompatiblePrograms
        if (ps.isNotEmpty()) {
            // Trailing empty pieces are dropped. An empty middle piece splits on "|" to an empty
            // list and is skipped. Example: "com.a|Foo; com.b|" gives (com.a, Foo) and (com.b, the
            // default placeholder), because the trailing empty description is dropped.
            for (pc in ps.split(";").dropLastWhile { it.isEmpty() }) {
                val c = pc.split("|").dropLastWhile { it.isEmpty() }
                if (c.isNotEmpty()) {
                    // Trimming characters <= ' ' strips spaces and control characters, not just
                    // blanks.
                    val packageName = c[0].trim { it <= ' ' }
                    if (packageName.isNotEmpty()) {
                        var desc = "(не указано)"
                        if (c.size >= 2) {
                            desc = c[1].trim { it <= ' ' }
                        }
                        result.add(IncompatiblePackage(packageName, desc))
                    }
                }
            }
        }
        return result
    }

    fun buildAuthenticatedUrl(): String {
        val startIndex = serverUrl.indexOf(urlSeparator) + urlSeparator.length
        return serverUrl.substring(0, startIndex) + callSign + ":" + sessionKey + "@" + serverUrl.substring(startIndex, serverUrl.length)
    }

    fun getDistricts(): List<District> = districts

    /**
     * Replaces the list and then picks its default district only if none is current yet.
     */
    fun setDistricts(availableDistrictsList: List<District>) {
        this.districts = availableDistrictsList
        selectDefaultDistrict()
    }

    fun getDistrictName(i: Int): String {
        // District is destructured as (id, name). The first matching id wins, and the fixed
        // fallback text is returned when none matches.
        for ((id, name) in districts) {
            if (id == i) {
                return name
            }
        }
        return "Не определен"
    }

    fun markBreakingNewsUnviewed(i: Int) {
        // Writing false reads the same as an absent key in isBreakingNewsViewed.
        prefsEditor.putBoolean("viewedbreakingnewsid_$i", false)
        prefsEditor.commit()
    }

    fun markBreakingNewsViewed(i: Int) {
        prefsEditor.putBoolean("viewedbreakingnewsid_$i", true)
        prefsEditor.commit()
    }

    fun getBooleanPref(name: String): Boolean {
        return prefs.getBoolean(name, false)
    }

    fun putBooleanPref(name: String, value: Boolean) {
        prefsEditor.putBoolean(name, value)
        prefsEditor.apply()
    }

    fun isBreakingNewsViewed(i: Int): Boolean {
        return prefs.getBoolean("viewedbreakingnewsid_$i", false)
    }

    fun saveTripUuid(tripToken: String) {
        prefsEditor.putString(context.resources.getString(R.string.tripuuid), tripToken)
        prefsEditor.apply()
    }

    fun savePassword(password: String) {
        this.password = password
        // With doNotSaveEkip set, the password lives only in memory for this run.
        if (!doNotSaveEkip) {
            prefsEditor.putString("password", password)
            prefsEditor.commit()
        }
    }

    fun setTariffs(tariffs: List<TaxometrTariff>) {
        // Copies into the existing list rather than replacing it, so holders of tariffs see the
        // new contents.
        this.tariffs.clear()
        this.tariffs.addAll(tariffs)
    }

    fun setCallSign(i: Int) {
        applyCallSign(i)
        if (!doNotSaveEkip) {
            // Stored as a string in the default preferences, because loadPreferences reads it back
            // with getString and toInt.
            val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            val edit = defaultSharedPreferences.edit()
            edit.putString(context.resources.getString(R.string.pref_pozyvnoi), i.toString())
            edit.commit()
        }
    }

    private fun applyCallSign(sign: Int) {
        callSign = sign
        // Also updates the analytics profile. loadPreferences calls this directly so that loading
        // does not write the value back.
        Analytics.setUserProfile(context, sign)
    }

    fun getRegisterData(): RegisterData? = registerData

    fun setRegisterData(data: RegisterData?) {
        // The field is assigned before serialising, so it holds the new value even if writing
        // fails. A null value serialises as the JSON text null, which loadPreferences reads back
        // as null.
        val mapper = ObjectMapper()
        mapper.registerModule(KotlinModule())
        this.registerData = data
        try {
            val str = mapper.writeValueAsString(data)
            prefsEditor.putString(context.resources.getString(R.string.pref_register_data), str)
            prefsEditor.commit()
        } catch (e: Exception) {
        }
    }

    fun setThemeMode(mode: String) {
        // Persists the mode and then recomputes with no GPS point. Only "day" and "night" can
        // change the theme here; any other mode keeps the current theme until a point arrives.
        // Screens are rebuilt regardless, so session must be set.
        currThemeMode = mode
        prefsEditor.putString("currThemeMode", currThemeMode)
        prefsEditor.commit()
        updateThemeByLocation(null)
        log.debug("CatchError 1 OldState = ${session!!.clientState.state},OldSubState = ${session!!.clientState.subState}")
        session!!.closeAllAndShowTemp()
    }

    fun updateThemeByLocation(record: GPSPointRecord?) {
        log.debug("calcCurrTheme currThemeMode=$currThemeMode")
        var theme0 = currTheme
        // Fixed modes win outright. An automatic mode without a point keeps the current theme.
        theme0 = when {
            currThemeMode == "day" -> currThemeMode
            currThemeMode == "night" -> currThemeMode
            record == null -> theme0
            else -> {
                val currDate = Date(record.gpsTime)
                log.debug("calcCurrTheme point = $record d.GMT=${currDate.toGMTString()} point.getGPSTime()=${record.gpsTime}")
                // Both times are computed in GMT for the point's date and compared with the
                // point's raw gpsTime.
                val sunRise = sunCalc.computeSunrise(record.latitude, record.longitude, currDate, TimeZone.getTimeZone("GMT"))
                val sunSet = sunCalc.computeSunset(record.latitude, record.longitude, currDate, TimeZone.getTimeZone("GMT"))
                log.debug("calcCurrTheme GMT sunRise:" + sunRise?.toGMTString() + " sunset:" + sunSet?.toGMTString())
                log.debug("calcCurrTheme millis sunRise:" + sunRise?.time + " sunset:" + sunSet?.time)
                // Day means strictly between sunrise and sunset, computed in GMT for the point's
                // date. With no sunrise (polar night) it is night, with no sunset (polar day) day.
                if (sunRise != null && (sunSet == null || record.gpsTime > sunRise.time && record.gpsTime < sunSet.time)) {
                    log.debug("calcCurrTheme day")
                    "day"
                } else {
                    log.debug("calcCurrTheme night")
                    "night"
                }
            }
        }
        // An unchanged theme triggers no persistence or screen rebuild.
        if (theme0 == currTheme) return
        // A change from a GPS point is applied only on the three listed screens. Elsewhere it is
        // not stored, so the next point recomputes and retries. A change without a point applies
        // on any screen.
        when {
            record == null -> applyTheme(theme0)
            currentScreen == frmStoyanList::class.java.getName() ||
            currentScreen == frmStateClient::class.java.getName() ||
            currentScreen == frmGPSMeter::class.java.getName() -> applyTheme(theme0)
        }
    }

    private fun applyTheme(s: String) {
        // Persists the theme and rebuilds screens through session, which must be non-null.
        currTheme = s
        prefsEditor.putString("currTheme", currTheme)
        prefsEditor.commit()
        log.debug("CatchError 2 OldState = ${session!!.clientState.state},OldSubState = ${session!!.clientState.subState}")
        session!!.closeAllAndShowTemp()
    }

    fun resetSettings() {
        // Both values are persisted unless doNotSaveEkip is set.
        setCallSign(0)
        savePassword("")
    }

    fun loadPreferences() {
        val resources = context.resources
        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Only the app's own package lets users override hosts and ports. Other packages take them
        // straight from resources.
        if (isAppPackage(context)) {
            serverHost1 = defaultSharedPreferences.getString(resources.getString(R.string.pref_server1), resources.getString(R.string.server1))!!
            serverHost2 = defaultSharedPreferences.getString(resources.getString(R.string.pref_server2), resources.getString(R.string.server2))!!
            try {
                serverPort1 = defaultSharedPreferences.getString(resources.getString(R.string.pref_port1), resources.getString(R.string.port1))!!.toInt()
            } catch (e: Exception) {
                Toast.makeText(context, "Неправильно введён порт 1", Toast.LENGTH_LONG).show()
            }
            try {
                serverPort2 = defaultSharedPreferences.getString(resources.getString(R.string.pref_port2), resources.getString(R.string.port2))!!.toInt()
            } catch (e: Exception) {
                Toast.makeText(context, "Неправильно введён порт 2", Toast.LENGTH_LONG).show()
            }
            try {
                updatePort = defaultSharedPreferences.getString(resources.getString(R.string.pref_portupd), resources.getString(R.string.portupd))!!.toInt()
            } catch (e: Exception) {
                Toast.makeText(context, "Неправильно введён порт обновления", Toast.LENGTH_LONG).show()
            }
        } else {
            serverHost1 = resources.getString(R.string.server1)
            serverHost2 = resources.getString(R.string.server2)
            // This branch has no catch, so these resource values must parse as integers.
            serverPort1 = resources.getString(R.string.port1).toInt()
            serverPort2 = resources.getString(R.string.port2).toInt()
            updatePort = resources.getString(R.string.portupd).toInt()
        }
        try {
            applyCallSign(defaultSharedPreferences.getString(resources.getString(R.string.pref_pozyvnoi), resources.getString(R.string.pozyvnoi))!!.toInt())
        } catch (e: Exception) {
            Toast.makeText(context, "Неправильно введён позывной", Toast.LENGTH_LONG).show()
        }
        try {
            colCount = defaultSharedPreferences.getString(resources.getString(R.string.pref_colCount), resources.getString(R.string.colCount))!!.toInt()
        } catch (e: Exception) {
            Toast.makeText(context, "Неправильное кол-во столбцов", Toast.LENGTH_LONG).show()
        }
        try {
            rowCount = defaultSharedPreferences.getString(resources.getString(R.string.pref_rowCount), resources.getString(R.string.rowCount))!!.toInt()
        } catch (e: Exception) {
            Toast.makeText(context, "Неправильное кол-во строк", Toast.LENGTH_LONG).show()
        }
        try {
            // Any failure, including a non-numeric value, falls back to orientation 0.
            orientation = defaultSharedPreferences.getString(resources.getString(R.string.pref_orient), "0")!!.toInt()
        } catch (e: Throwable) {
            orientation = 0
        }
        // Default password used only when no "password" is stored: the stored deviceId, or a
        // SecureRandom int (possibly negative) when it is 0 or absent.
        var password: String = "" + prefs.getInt("deviceId", 0)
        if ("0" == password) {
            val rand = SecureRandom()
            password = "" + rand.nextInt()
        }
        try {
            // A ClassCastException means "password" was stored as an int. It is read as an int and
            // rewritten as a string. doNotSaveEkip is loaded later, so at this point it still
            // holds false and the value is written.
            this.password = prefs.getString("password", password)!!
        } catch (unused: ClassCastException) {
            password = "" + prefs.getInt("password", Integer.valueOf(password))
            this.password = password
            savePassword(password)
        }
        // Assigns the lateinit theme fields, both defaulting to "day".
        this.currThemeMode = prefs.getString("currThemeMode", "day")!!
        this.currTheme = prefs.getString("currTheme", "day")!!
        mapAppPackage = prefs.getString("choosedMapAppsPackageName", null)
        soundFreeOrder = prefs.getBoolean("soundFreeOrder", true)
        doNotSaveEkip = defaultSharedPreferences.getBoolean(resources.getString(R.string.pref_notSaveEkip), false)
        // These setters write the just-read values back with apply, so storage is left unchanged.
        setRestartTaxometer(prefs.getBoolean(resources.getString(R.string.pref_is_not_restart_taxometer), false))
        setLastCompletedOrder(prefs.getInt(context.resources.getString(R.string.pref_idx_last_completed_order), 0))
        // Cleared on every load, so credentials never survive a reload.
        deviceCredentials = null
        try {
            val mapper = ObjectMapper()
            mapper.registerModule(KotlinModule())
            // An absent key gives null content. Either that or unreadable JSON ends in the catch,
            // which leaves registerData null.
            this.registerData = mapper.readValue<RegisterData>(prefs.getString(context.getString(R.string.pref_register_data), null), RegisterData::class.java)
        } catch (e: Exception) {
            registerData = null
        }
    }
}
