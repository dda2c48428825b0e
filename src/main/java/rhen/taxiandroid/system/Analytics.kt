/*
 * Sends named driver-app events to the AppMetrica SDK and, when a client key is configured,
 * mirrors each one to a second reporter. The companion's activate must run first, because it sets
 * the shared enabled flag, and until that flag is true every track method, flush and
 * setUserProfile do nothing. Each public track method maps to a fixed event name held in the
 * companion, and the private report helpers attach optional parameter maps. setUserProfile tags
 * both destinations with one profile ID and remembers it in the companion, so repeated calls with
 * the same ID are skipped.
 */
package rhen.taxiandroid.system

import android.app.Application
import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.yandex.metrica.IReporter
import com.yandex.metrica.ReporterConfig
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import lime.taxi.driver.id175.R
import rhen.taxiandroid.ngui.frmTemp
import rhen.taxiandroid.ngui.frmToMainForm

/**
 * Each instance holds its own reporter, resolved at construction, while the enabled flag and the
 * event names are shared through the companion by all instances.
 */
class Analytics(private val context: Context) {

    private val clientKey: String = context.getString(R.string.yandex_metrica_client_key)
    /**
     * When the client key resource is empty, reporter stays null and events go only to the main
     * SDK.
     */
    private val reporter: IReporter? = if (clientKey.isNotEmpty()) YandexMetrica.getReporter(context, clientKey) else null

    /**
     * Both sends depend on the companion flag, so the second reporter receives nothing before
     * activate has enabled the SDK, even when the reporter exists.
     */
    private fun reportEvent(name: String) {
        if (enabled) {
            YandexMetrica.reportEvent(name)
            reporter?.reportEvent(name)
        }
    }

    /**
     * Wraps the single value under the "value" key; for example, trackClientRating(5) sends
     * "Client Rating" with {value=5}.
     */
    private fun reportEventWithValue(name: String, value: Any) {
        reportEventWithParams(name, mapOf(Pair(valueKey, value)))
    }

    private fun reportEventWithParams(name: String, params: Map<String, Any>) {
        if (enabled) {
            YandexMetrica.reportEvent(name, params)
            reporter?.reportEvent(name, params)
        }
    }

    fun trackTaxometerFreeStarted() {
        reportEvent(taxometerFreeStarted)
    }

    fun trackTaxometerStarted() {
        reportEvent(taxometerStarted)
    }

    fun trackConnect() {
        reportEvent(connect)
    }

    fun trackReconnect() {
        reportEvent(reconnect)
    }

    fun trackAlarm() {
        reportEvent(alarm)
    }

    fun trackFreeOrderShowList() {
        reportEvent(freeOrderShowList)
    }

    fun trackFreeOrderOpen() {
        reportEvent(freeOrderOpen)
    }

    fun trackFreeOrderTake() {
        reportEvent(freeOrderTake)
    }

    fun trackFcmRead() {
        reportEvent(fcmRead)
    }

    fun trackOrderOffer() {
        reportEvent(orderOffer)
    }

    fun trackOrderOfferTake() {
        reportEvent(orderOfferTake)
    }

    fun trackOrderOfferIgnore() {
        reportEvent(orderOfferIgnore)
    }

    fun trackPredvOrderOffer() {
        reportEvent(predvOrderOffer)
    }

    fun trackPredvOrderOfferIgnore() {
        reportEvent(predvOrderOfferIgnore)
    }

    fun trackPredvOrderBooking() {
        reportEvent(predvOrderBooking)
    }

    fun trackPredvOrderBookingConfirmShow() {
        reportEvent(predvOrderBookingConfirmShow)
    }

    fun trackPredvOrderBookingConfirmSuccess() {
        reportEvent(predvOrderBookingConfirmSuccess)
    }

    fun trackPredvOrderBookingConfirmCancel() {
        reportEvent(predvOrderBookingConfirmCancel)
    }

    fun trackCheckOnStoyan() {
        reportEvent(checkOnStoyan)
    }

    fun trackUncheckFromStoyan() {
        reportEvent(uncheckFromStoyan)
    }

    fun trackCheckOnStoyanFinish() {
        reportEvent(checkOnStoyanFinish)
    }

    fun trackShowEkipOnStoyan() {
        reportEvent(showEkipOnStoyan)
    }

    fun trackDriverCanceledOrder() {
        reportEvent(driverCanceledOrder)
    }

    fun trackOrderCanceledOnServer() {
        reportEvent(orderCanceledOnServer)
    }

    fun trackChangePozivnoy() {
        reportEvent(changePozivnoy)
    }

    fun trackChangeDistrict() {
        reportEvent(changeDistrict)
    }

    fun trackRegistrationSuccess() {
        reportEvent(registrationSuccess)
    }

    fun trackShowOfferRunTaxometerInWaitMode() {
        reportEvent(showOfferRunTaxometerInWaitMode)
    }

    /**
     * The Boolean is sent as the event's value, so received and not-received outcomes share one
     * event name.
     */
    fun trackMeetOrderReceive(receive: Boolean) {
        reportEventWithValue(meetOrderReceive, receive)
    }

    fun trackPredvarOrderReceive(receive: Boolean) {
        reportEventWithValue(predvarOrderReceive, receive)
    }

    fun trackClientRating(rating: Int) {
        reportEventWithValue(clientRating, rating)
    }

    fun trackRegistrationError(cause: String) {
        reportEventWithValue(registrationError, cause)
    }

    /**
     * The amount goes under the "cost" key rather than "value"; for example, 250.0 sends
     * "Taxometer Finish" with {cost=250.0}.
     */
    fun trackTaxometerFinish(value: Double) {
        val params = mapOf(Pair(costKey, value))
        reportEventWithParams(taxometerFinish, params)
    }

    /**
     * Asks the main SDK to send its buffered events now; no call is made on the second reporter
     * here.
     */
    fun flush() {
        if (enabled) YandexMetrica.sendEventsBuffer()
    }

    /**
     * Reports the screen by the simple name of its runtime class, so renaming a screen class
     * changes the reported value; instances of frmTemp and frmToMainForm are skipped.
     */
    fun trackScreenView(view: Any) {
        if (view is frmTemp || view is frmToMainForm)
            return

        val key = screenKey
        val value = view.javaClass.simpleName
        val params = mapOf(Pair(key, value))
        reportEventWithParams(screenView, params)
    }

    companion object Activation {
        /**
         * Set to true only by activate, and read by every send path.
         */
        var enabled = false
        /**
         * Last profile ID sent, which setUserProfile compares against to skip duplicates; it
         * starts empty, so the first non-zero ID after activation is sent.
         */
        var userProfileId = ""

        private val screenKey = "screen"
        private val costKey = "cost"
        private val valueKey = "value"

        /**
         * These strings are sent verbatim as event names, so editing one reports the event under a
         * different name.
         */
        private val screenView = "ScreenView"
        private val registrationSuccess = "Registration Send Data Success"
        private val registrationError = "Registration Send Data Error"
        private val taxometerFreeStarted = "Taxometer Free Started"
        private val taxometerStarted = "Taxometer Started"
        private val taxometerFinish = "Taxometer Finish"
        private val clientRating = "Client Rating"
        private val fcmRead = "FCM Read"
        private val orderOffer = "Order Predlag"
        private val orderOfferTake = "Order Predlag Take"
        private val orderOfferIgnore = "Order Predlag Ignore"
        private val predvOrderOffer = "Predv Order Predlag"
        private val predvOrderOfferIgnore = "Predv Order Prelag Ignore"
        private val predvOrderBooking = "Predv Order Booking"
        private val predvOrderBookingConfirmShow = "Predv Order Booking Confirmation Show"
        private val predvOrderBookingConfirmSuccess = "Predv Order Booking Confirmation Success"
        private val predvOrderBookingConfirmCancel = "Predv Order Booking Confirmation Cancel"
        private val freeOrderShowList = "Action Free Order Show List"
        private val freeOrderOpen = "Action Free Order Open"
        private val freeOrderTake = "Action Free Order Take"
        private val meetOrderReceive = "Meet Order Receive"
        private val predvarOrderReceive = "Predvar Order Receive"

        private val connect = "Connect"
        private val reconnect = "Reconnect"
        private val checkOnStoyan = "Check On Stoyan"
        private val uncheckFromStoyan = "Uncheck From Stoyan"
        private val checkOnStoyanFinish = "Check On Stoyan Finish"
        private val showEkipOnStoyan = "Show Ekip On Stoyan"
        private val alarm = "Alarm"
        private val changePozivnoy = "Change Pozivnoy"
        private val changeDistrict = "Change District"
        private val orderCanceledOnServer = "Order Canceled On Server"
        private val driverCanceledOrder = "Driver Canceled Order"
        private val showOfferRunTaxometerInWaitMode = "Show Offer Run Taxometer In Wait Mode"

        private val criticalError = "Critical Error"

        /**
         * The two keys are handled independently: the main key turns on location tracking,
         * activity auto tracking and the enabled flag, and the client key only activates the
         * second reporter.
         */
        fun activate(application: Application) {
            val apiKey = application.getString(R.string.yandex_metrica_key)

            // Creating an extended library configuration.
            if (!TextUtils.isEmpty(apiKey)) {
                val config = YandexMetricaConfig
                        .newConfigBuilder(apiKey)
                        .withLocationTracking(true)
                        .build()

                // Initializing the AppMetrica SDK.
                YandexMetrica.activate(application, config)

                // Automatic tracking of user activity.
                YandexMetrica.enableActivityAutoTracking(application)

                enabled = true
            }

            val key = application.getString(R.string.yandex_metrica_client_key)
            // This runs even when the main key is empty, but with enabled still false nothing is
            // sent through the reporter.
            if (key.isNotEmpty()) {
                val config = ReporterConfig.newConfigBuilder(key).build()
                YandexMetrica.activateReporter(application, config)
            }
        }

        /**
         * Ignored before activation and for id 0. For id 42 the profile becomes "42_" followed by
         * the device build fingerprint, so the same driver on two devices gets two profile IDs.
         */
        fun setUserProfile(context: Context, id: Int) {
            if (!enabled || id == 0)
                return

            val profileId = "${id}_${Build.FINGERPRINT}"
            if (profileId == Analytics.userProfileId)
                return

            Analytics.userProfileId = profileId
            YandexMetrica.setUserProfileID(profileId)

            val clientKey = context.getString(R.string.yandex_metrica_client_key)
            // Looked up again from resources because the companion cannot reach an instance's
            // reporter field.
            val reporter = if (clientKey.isNotEmpty()) YandexMetrica.getReporter(context, clientKey) else null
            reporter?.setUserProfileID(profileId)
        }
    }
}
