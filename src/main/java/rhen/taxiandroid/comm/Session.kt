/*
 * Keeps the driver's app connected to the dispatch server and routes all traffic through one
 * Android Service. A daemon worker thread loops connect → send session request → wait while open →
 * tear down, sleeping on `lock` between attempts; onConnectionLost and setConnectEnabled wake it
 * through the same monitor. Each incoming packet first completes any request() waiting on a
 * PacketSlot of its type, then goes to a handler by type that updates the stored state and opens
 * screens. Login runs in a fixed order: create-session reply, then login request, then login
 * reply, after which the next client state opens frmTemp. Screens either block in request() for a
 * reply or hand jobs to the single background executor, which shows failures as a toast.
 */
package rhen.taxiandroid.comm

import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Base64
import android.widget.Toast
import app.gps.trip.GpsTripTracker
import app.version.AppVersion
import org.slf4j.LoggerFactory
import rhen.taxiandroid.ngui.TaxiApplication
import rhen.taxiandroid.ngui.frmAuth
import rhen.taxiandroid.ngui.frmConnecting
import rhen.taxiandroid.ngui.frmMessage
import rhen.taxiandroid.ngui.frmOpenSmena
import rhen.taxiandroid.ngui.frmOrderPredlag
import rhen.taxiandroid.ngui.frmReservOrderPredlag
import rhen.taxiandroid.ngui.frmTemp
import rhen.taxiandroid.ngui.frmWelcome
import rhen.taxiandroid.protocol.*
import rhen.taxiandroid.system.Analytics
import rhen.taxiandroid.system.EventCacheHelper
import rhen.taxiandroid.system.ServerTime
import rhen.taxiandroid.system.TaxiSettings
import rhen.taxiandroid.system.TaxiStateDatabase
import rhen.taxiandroid.system.log.LogConfigurator
import java.util.Timer
import java.util.concurrent.Executors

/**
 * The driver's session with the dispatch server: connects (alternating the two servers), creates the
 * session and logs in, keeps what the server sends and carries the screens' requests.
 * sessionState: 0 stopped, 1 connecting, 2 waiting to reconnect, 3 connected.
 */
class Session : Service(), CommEventListener {
    private val log = LoggerFactory.getLogger(Session::class.java)
    /**
     * Monitor the worker thread waits on, both between attempts and while a connection is open;
     * notifyAll on it cuts those waits short.
     */
    private val lock = Object()
    /**
     * One PacketSlot per request() in flight; guarded by synchronizing on the list itself, because
     * caller threads and the receive callback both touch it.
     */
    private val slots = ArrayList<PacketSlot<*>>()
    /**
     * A single thread, so jobs from inBackground run one at a time in the order they were
     * submitted.
     */
    private val background = Executors.newSingleThreadExecutor()
    /**
     * Runs the packet send tasks with delay 0 off the caller's thread; it is cancelled in
     * onDestroy.
     */
    private val timer = Timer("Session-timer", true)
    /**
     * Packets arrive off the main thread, so Toasts and gpsMeter.restoreTrip are posted here.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private lateinit var stateDb: TaxiStateDatabase
    private lateinit var eventCache: EventCacheHelper
    /**
     * Null between connections and while connecting; it is set only after connect() succeeds, so
     * sends fail fast until then.
     */
    @Volatile private var transport: TcpTransport? = null
    @Volatile private var running = false
    /**
     * When false, the worker does not exit but polls every 500 ms, so setConnectEnabled(true)
     * resumes connecting.
     */
    @Volatile private var connectEnabled = true
    /**
     * While true, the worker sends no PacketCreateSessionRequest after connecting.
     */
    @Volatile private var authorizing = false
    /**
     * Passed to the login that follows a successful create-session reply; cleared once login
     * succeeds.
     */
    private var openSmenaRequested = false
    /**
     * Set on successful login so that the first client state after it is queued even when
     * unchanged, and opens frmTemp.
     */
    private var showNextState = false
    private var authResult: frmAuth.AuthResult? = null
    /**
     * Placeholder until the server's reply arrives; auto() and drivers() read their lists from it.
     */
    private var createSessionResponse = PacketCreateSessionResponse(0, "")
    private var prefsCommon: PacketPrefsCommon? = null
    private var photoOsmotrResponse: PacketClientStateAddInfoPhotoOsmotrResponse? = null
    /**
     * The state before the last server change, or before the photo inspection; closeClientState
     * returns to it.
     */
    private var oldState = PendingState(0, 0)
    /**
     * Epoch milliseconds of the last send and the last receive; both are reset on each connect and
     * exposed as timeSinceSend and timeSinceRead.
     */
    @Volatile private var lastSendTime = 0L
    @Volatile private var lastReadTime = 0L

    lateinit var prefs: TaxiSettings
        private set
    lateinit var gpsMeter: GpsTripTracker
        private set
    /**
     * Holds the state waiting for frmTemp; onClientState fills it before publishing clientState,
     * and onDestroy drains it.
     */
    val eventQueue = PendingStateHolder()
    lateinit var clientState: PacketClientStateChangedRequest
        private set
    /**
     * Written only by the worker thread in runConnection.
     */
    @Volatile var sessionState = 0
    /** Number of the current connection attempt (frmConnecting shows it). */
    @Volatile var connectAttempt = 0
        private set
    /** True once the server has accepted the login. */
    @Volatile var isLoggedIn = false
        private set
    /**
     * Empty until the first PacketStoyanFullResponse, which replaces it whole; stands, predvar
     * counts and currentStoyanId are read from it.
     */
    var stateStorage = PacketStoyanFullResponse(ArrayList(), false, -1, -1, ArrayList(), ArrayList(), 0)
        private set
    var settings = ServerSettings(null)
        private set
    lateinit var predlag: PacketPredlagRequest
        private set
    var waitingOrder: OrderRecord? = null
    lateinit var reservOrder: OrderRecord
    lateinit var historyOrder: OrderRecord
    var incompatiblePackage: TaxiSettings.IncompatiblePackage? = null
    /**
     * Cleared only when finishPhotoSending gets a successful reply, so the photos stay for another
     * try.
     */
    val photoList: MutableList<ByteArray> = ArrayList()

    /** The client event not yet delivered; kept in EventCacheHelper across restarts. */
    var clientEvent: PacketClientEventRequest? = null
        set(value) {
            // Every assignment is passed to eventCache, null included, so eventCache must be set
            // before the first assignment (see onCreate).
            field = value
            eventCache.saveEvent(value)
        }

    val tracker: Analytics
        get() = (application as TaxiApplication).tracker

    /**
     * For example, a last send 10 000 ms ago gives 10000; before the first connect lastSendTime is
     * 0, so the value is the current epoch time.
     */
    val timeSinceSend: Long
        get() = System.currentTimeMillis() - lastSendTime
    val timeSinceRead: Long
        get() = System.currentTimeMillis() - lastReadTime

    /**
     * Entries from the chosen district are summed, or all entries when idx is -1: entries
     * (district 2, count 3) and (district 5, count 1) give 3 for district 2 and 4 for -1.
     */
    val predvarCount: Int
        get() = stateStorage.predvarOrderCountList
            .filter { prefs.currentDistrict.idx == -1 || it.idxDistrict == prefs.currentDistrict.idx }.sumOf { it.count }

    /**
     * instance is set in onCreate and is not cleared anywhere in this class.
     */
    companion object {
        @JvmField @Volatile
        var instance: Session? = null

        @JvmStatic
        fun getInstance(): Session? = instance
    }

    //region Service
    override fun onCreate() {
        super.onCreate()
        instance = this
        // prefs must be set first: the lines below and the worker thread read it.
        prefs = (application as TaxiApplication).prefs
        prefs.session = this
        prefs.appVersion = AppVersion.getFullVersion()
        stateDb = TaxiStateDatabase(this)
        clientState = stateDb.loadState()
        // Must come before the next line, whose setter writes through eventCache.
        eventCache = EventCacheHelper(this)
        clientEvent = eventCache.loadEvent()
        gpsMeter = GpsTripTracker(this)
        gpsMeter.restoreTrip()
        // Set before the thread starts, otherwise runConnection's loop would end at once.
        running = true
        val worker = Thread({ runConnection() }, "Session")
        worker.isDaemon = true
        worker.start()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Each start command shows frmConnecting until login succeeds; START_NOT_STICKY means the
        // system does not recreate the service after killing it.
        if (!isLoggedIn) startForm(Intent(this, frmConnecting::class.java))
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        // stopped from outside (Exit): the screens close and frmTemp finishes on -1; prefs.session and
        // instance stay set, as the closing screens and frmTemp still read them
        if (running) closeAllAndShowTemp(-1, 0)
        eventQueue.takePendingState() // a state not shown yet ends with the session
        // running false plus setConnectEnabled(false) disconnects and notifies lock, so the worker
        // leaves its wait and its loop ends.
        running = false
        setConnectEnabled(false)
        gpsMeter.stopUpdates()
        timer.cancel()
        background.shutdown()
        super.onDestroy()
    }
    //endregion

    //region Connection
    private fun runConnection() {
        while (running) {
            if (!connectEnabled) {
                pause(500)
                continue
            }
            // Counts every attempt and is never reset here: attempt 1 is tracked as a connect,
            // later ones as reconnects.
            connectAttempt++
            sessionState = 1
            // Host and port are read again on each attempt, so changes in prefs apply from the
            // next attempt.
            val host = prefs.getActiveServer()
            val port = prefs.activePort
            // A fresh transport per attempt, with this service as its listener.
            val t = TcpTransport(this, host, port, prefs.timeoutMs.toInt())
            try {
                log.info("connecting to $host:$port, attempt $connectAttempt")
                t.connect()
            } catch (e: Exception) {
                log.warn("connect to $host:$port failed: $e")
                sessionState = 2
                // The wait can be cut short by a notifyAll on lock, for example from
                // setConnectEnabled.
                pause(prefs.reconnectDelayMs)
                continue
            }
            // Both timestamps start fresh, so a new connection does not count as silent from the
            // old times.
            lastReadTime = System.currentTimeMillis()
            lastSendTime = lastReadTime
            transport = t
            sessionState = 3
            if (connectAttempt == 1) tracker.trackConnect() else tracker.trackReconnect()
            // One watchdog per connection; it is stopped after the connection closes.
            val watchdog = ConnectionWatchdog(this)
            val auth = authResult
            // while frmAuth is open its own connect() sends the choice
            if (!authorizing) sendQuietly(PacketCreateSessionRequest(prefs.callSignId, prefs.password,
                auth?.vehicleIdx ?: 0, auth?.driverIdx ?: 0, auth?.pinCode ?: ""))
            // The 1 s timeout makes the loop recheck isOpen and running even when no notify comes.
            synchronized(lock) {
                while (t.isOpen && running) lock.wait(1000)
            }
            // Teardown order: close, stop the watchdog, clear transport, then wake waiting
            // requests. With transport null they stop waiting and return no reply.
            t.disconnect()
            watchdog.requestStop()
            transport = null
            isLoggedIn = false
            // 2 means another attempt follows; 0 means the worker will idle or exit.
            sessionState = if (running && connectEnabled) 2 else 0
            releaseSlots()
        }
        sessionState = 0
    }

    private fun pause(ms: Long) {
        synchronized(lock) { lock.wait(ms) }
    }

    /**
     * Only wakes the worker, which then sees t.isOpen false; the exception is not used.
     */
    override fun onConnectionLost(e: Exception?) {
        synchronized(lock) { lock.notifyAll() }
    }

    /** Connects again (the next server in turn) when the connection is up; watchdog's call. */
    fun startReconnect() {
        // connectEnabled is left as it is, so the worker loop opens a new connection at once.
        transport?.disconnect()
    }

    fun setConnectEnabled(enabled: Boolean) {
        connectEnabled = enabled
        // Disconnecting makes the worker leave its connected wait; it then idles until connecting
        // is enabled again.
        if (!enabled) transport?.disconnect()
        synchronized(lock) { lock.notifyAll() }
    }

    /** Closes the connection; it is opened again only when reconnect is true. */
    fun disconnect(reconnect: Boolean) {
        setConnectEnabled(reconnect)
        // With reconnect false the line above has already disconnected; with true this call forces
        // a new connection.
        transport?.disconnect()
    }

    fun updateSendTime() {
        lastSendTime = System.currentTimeMillis()
    }

    fun sendEcho() {
        sendQuietly(PacketEchoRequest())
    }

    /** Sends without waiting for a reply; CommException when there is no connection. */
    fun sendPacketAsync(packet: Packet) {
        // transport is read once, so a concurrent teardown between the check and the send cannot
        // change which transport is used.
        val t = transport
        if (t == null || !t.isOpen) throw CommException("Нет связи с сервером")
        try {
            t.send(packet)
            updateSendTime()
            log.debug("sent $packet")
        } catch (e: Exception) {
            // Any failure while sending is rethrown as a CommException carrying the cause.
            throw CommException("Ошибка при отправке данных", e)
        }
    }

    /**
     * Returns false and logs instead of throwing when there is no connection or the send fails.
     */
    private fun sendQuietly(packet: Packet): Boolean {
        return try {
            sendPacketAsync(packet)
            true
        } catch (e: CommException) {
            log.warn("not sent: $packet ($e)")
            false
        }
    }

    /** Sends the request and waits up to timeoutMs for its reply; null when none came. */
    private fun <T : Packet> request(packet: Packet, replyType: Class<T>): T? {
        // The slot is registered before sending, so a reply that arrives straight after the send
        // is not missed.
        val slot = PacketSlot(replyType)
        synchronized(slots) { slots.add(slot) }
        try {
            sendPacketAsync(packet)
            // The deadline is absolute and the time left is recomputed after each wakeup: with
            // timeoutMs 15000 and the send at T, waiting ends by T+15000.
            val end = System.currentTimeMillis() + prefs.timeoutMs
            synchronized(slot.lock) {
                // A null transport ends the wait early; releaseSlots makes that happen at
                // teardown.
                while (!slot.received && transport != null) {
                    val left = end - System.currentTimeMillis()
                    if (left <= 0) break
                    (slot.lock as Object).wait(left)
                }
            }
            // Null unless a matching packet arrived; a CommException from sending passes straight
            // to the caller.
            return slot.packet
        } finally {
            // The slot is removed even when sending threw.
            synchronized(slots) { slots.remove(slot) }
        }
    }

    private fun <T : Packet> requestOrThrow(packet: Packet, replyType: Class<T>): T =
        request(packet, replyType) ?: throw CommException("Нет ответа от сервера")

    /**
     * Only wakes the waiters; slot.received stays false, so their request() returns null.
     */
    private fun releaseSlots() {
        synchronized(slots) {
            for (slot in slots) synchronized(slot.lock) { (slot.lock as Object).notifyAll() }
        }
    }

    /**
     * Each job's exception is caught and shown as a toast, so one failure does not stop later
     * jobs, e.g. "Нет ответа от сервера" from requestOrThrow.
     */
    private fun inBackground(job: () -> Unit) {
        background.execute {
            try {
                job()
            } catch (e: Exception) {
                log.warn("request failed: $e")
                showShortMessage("Ошибка", e.message ?: "Ошибка связи")
            }
        }
    }
    //endregion

    //region Incoming packets
    @Suppress("UNCHECKED_CAST")
    override fun onPacketReceived(packet: Packet) {
        // Every packet counts as traffic, whatever its type.
        lastReadTime = System.currentTimeMillis()
        log.debug("received $packet")
        // Each slot for which matchesType is true gets this packet, so two requests waiting for
        // the same reply type both end with it.
        synchronized(slots) {
            for (slot in slots) {
                if (slot.matchesType(packet.javaClass)) {
                    synchronized(slot.lock) {
                        (slot as PacketSlot<Packet>).packet = packet
                        slot.received = true
                        (slot.lock as Object).notifyAll()
                    }
                }
            }
        }
        // Handler errors are only logged, so the receive path goes on; packet types not listed
        // here only serve waiting slots.
        try {
            when (packet) {
                is PacketCreateSessionResponse -> onCreateSession(packet)
                is PacketLoginResponse -> onLogin(packet)
                is PacketVersionInfoResponse ->
                    if (!packet.isSuccessful) showMessageWindow(PacketMessageToClient.MESSAGE_ERROR.toInt(), "Обновление", packet.message)
                is PacketPrefsCommon -> onPrefs(packet)
                is PacketStoyanFullResponse -> stateStorage = packet
                is PacketClientStateChangedRequest -> onClientState(packet)
                is PacketPredlagRequest -> onPredlag(packet)
                is PacketMessageToClient -> showMessageWindow(packet.type.toInt(), packet.caption, packet.message)
                is PacketOrderInfo -> onOrderInfo(packet.orderRecord)
                is PacketOrderInfoAdd -> onOrderInfo(packet.orderRecord)
                is PacketEchoRequest -> sendQuietly(PacketEchoResponse())
            }
        } catch (e: Exception) {
            log.error("error handling $packet", e)
        }
    }

    private fun onCreateSession(p: PacketCreateSessionResponse) {
        // A reply to frmAuth's connect() passes through here as well.
        createSessionResponse = p
        if (p.retcode == PacketCreateSessionResponse.RETCODE_OK) {
            prefs.sessionKey = p.sessionkey
            authorizing = false
            // sendLogin throws CommException when offline; the catch in onPacketReceived logs it.
            sendLogin(openSmenaRequested)
        } else {
            // A refused session opens frmAuth with the code and stops the worker's own
            // create-session on later connects.
            authorizing = true
            startForm(Intent(this, frmAuth::class.java).putExtra(frmAuth.retCodeKey, p.retcode))
        }
    }

    private fun onLogin(p: PacketLoginResponse) {
        if (p.isSuccessful) {
            isLoggedIn = true
            openSmenaRequested = false
            sendQuietly(PacketVersionInfoRequest(prefs.appVersion, Build.VERSION.RELEASE ?: "", Build.MODEL ?: ""))
            val event = clientEvent
            // The undelivered client event is sent again right after login, on the timer thread.
            if (event != null) timer.schedule(PacketSendTask(this, event), 0)
            showNextState = true
        } else if (p.isClosedSmena) {
            // The connection stays open; setOpenSmenaRequested(true) later logs in again with the
            // open-shift flag.
            startForm(Intent(this, frmOpenSmena::class.java).putExtra("message", p.message))
        } else {
            // CLEAR_TASK closes the other screens, so frmWelcome is left alone with the error and
            // call sign.
            startForm(Intent(this, frmWelcome::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra("ext_error_message", p.message).putExtra("ext_pozivnoy", prefs.callSignId))
            running = false // frmWelcome stays: onDestroy closes no screens
            stopSelf()
        }
    }

    private fun onPrefs(p: PacketPrefsCommon) {
        prefsCommon = p
        // Replacing settings makes screens see the new packet's values on their next read.
        settings = ServerSettings(p)
        prefs.setTariffs(p.tariffList)
        prefs.setDistricts(p.availableDistrictsList)
        prefs.setIncompatiblePrograms(p.incompatiblePrgs)
        prefs.timezoneOffsetHours = p.timeZoneOffset
        prefs.setRestartTaxometer(p.isNotRestartTaxometer)
        prefs.limDistEnableTax = p.limDistEnableTax
        prefs.showFreeOrder_strict = p.showFreeOrder_strict
        prefs.checkFinishMode = p.maxFinishRayonCnt
        prefs.isPredvarOrderForAuto = p.isPredvarOrderForAuto
        prefs.isMeetOrderForAuto = p.isMeetOrderForAuto
        prefs.isMeetOrderAvailable = p.isMeetOrder
        prefs.isPayByCardEnabled = p.isPayByCardEnabled
        prefs.isLateButtonEnabled = p.isShowClientLate
        prefs.isShowFeatures = p.isShowFeatures
        prefs.breakingNewsId = p.breakingnewsid
        prefs.statusNames = p.messageTempls.map { it ?: "" }.toTypedArray()
        prefs.serverUrl = p.limetaxiPath
        prefs.askRating = p.askRating
        // The interval arrives in seconds: 30 becomes 30000 ms.
        prefs.gpsSendIntervalMs = p.intervalSendGPS * 1000
        prefs.isShowDynKoef = p.isShowDynKoef
        prefs.isShowDynKoefDetail = p.isShowDynKoefDetail
        ServerTime.syncWithServer(p.dateTimeServer)
        LogConfigurator.getInstance().setLogLevel(p.logLevel)
        // An empty path leaves the log upload address unchanged.
        if (p.limetaxiPath.isNotEmpty()) LogConfigurator.getInstance().setSendApiUrl(p.limetaxiPath)
    }

    /**
     * The sub-state is the app's own (it is not on the wire): it is kept while the same order goes on,
     * and an order that is new starts at "accepted" (6).
     */
    private fun onClientState(p: PacketClientStateChangedRequest) {
        val old = clientState
        oldState = PendingState(old.state, old.subState)
        // Example: the old state is an order with idx 17 and a non-zero sub-state X; a new order
        // state for idx 17 keeps X, idx 18 gets CLIENT_SUBSTATE_ORDER_CONFIRM, and any non-order
        // state gets 0.
        p.subState = if (p.state == PacketClientStateChangedRequest.CLIENT_STATE_ORDER) {
            if (old.state == p.state && old.orderRecord.idx == p.orderRecord.idx && old.subState != 0) old.subState
            else PacketClientStateChangedRequest.CLIENT_SUBSTATE_ORDER_CONFIRM
        } else 0
        // queued before it is published, so whoever sees the new state finds it queued for frmTemp; the server's
        // echo of the state shown already opens no screen again
        if (showNextState || p.state != old.state || p.subState != old.subState || p.orderRecord.idx != old.orderRecord.idx)
            eventQueue.setPendingState(PendingState(p.state, p.subState))
        clientState = p
        // Persisted so that onCreate can restore it after a restart.
        stateDb.saveState(p)
        // Acknowledged for every state, changed or not.
        sendQuietly(PacketClientStateChangedResponse(true, ""))
        // the first state after login is shown at once (frmConnecting is closing)
        if (showNextState) openMainForm()
        showNextState = false
        mainHandler.post { gpsMeter.restoreTrip() }
    }

    /**
     * predlag is stored and acknowledged before the offer screen opens, so the screen finds it
     * set.
     */
    private fun onPredlag(p: PacketPredlagRequest) {
        predlag = p
        sendQuietly(PacketPredlagRequestAcc())
        if (p.action == PacketPredlagRequest.ACTION_PREDVARPREDLAG) {
            tracker.trackPredvOrderOffer()
            startForm(Intent(this, frmReservOrderPredlag::class.java).putExtra("freeorder", false))
        } else {
            tracker.trackOrderOffer()
            startForm(Intent(this, frmOrderPredlag::class.java).putExtra("freeorder", false))
        }
    }

    private fun onOrderInfo(order: OrderRecord) {
        // Info for any other order is ignored.
        if (order.idx == clientState.orderRecord.idx) {
            clientState.orderRecord = order
            stateDb.saveState(clientState)
        }
    }
    //endregion

    //region Login
    /**
     * Sends the choice made in frmAuth and waits for the server's answer, which goes on as at the
     * session start (login, or frmAuth again with its code).
     */
    fun connect(callSign: Int, password: String, vehicleIdx: Int, driverIdx: Int, pin: String) {
        // Blocks the calling thread for up to timeoutMs, or throws. The reply also goes through
        // onPacketReceived to onCreateSession, which logs in or reopens frmAuth, so here it is
        // only logged.
        val reply = requestOrThrow(PacketCreateSessionRequest(callSign, password, vehicleIdx, driverIdx, pin),
            PacketCreateSessionResponse::class.java)
        log.info("create session: retcode ${reply.retcode}")
    }

    fun login(needOpenSmena: Boolean) {
        // Runs on the background executor; a failure shows as a toast.
        inBackground { sendLogin(needOpenSmena) }
    }

    private fun sendLogin(needOpenSmena: Boolean) {
        // Uses the session key saved from the last successful create-session reply.
        sendPacketAsync(PacketLoginRequest(prefs.callSignId, prefs.appVersion, "nop", prefs.sessionKey,
            needOpenSmena, PacketFabric.PROTOCOL_VERSION.toInt()))
    }

    fun setOpenSmenaRequested(requested: Boolean) {
        openSmenaRequested = requested
        // Only true starts a login; false just clears the flag.
        if (requested) login(true)
    }

    fun setAuthResult(result: frmAuth.AuthResult) {
        authResult = result
    }

    fun lastAuthResult(): frmAuth.AuthResult? = authResult

    fun resetAuthChoice() {
        authResult = null
    }

    /** frmAuth is open (true) or was cancelled (false: the session stops connecting). */
    fun setAuthorizing(value: Boolean) {
        authorizing = value
        // Cancelled before any login: the worker stops connecting and idles until connecting is
        // enabled again.
        if (!value && !isLoggedIn) setConnectEnabled(false)
    }

    fun auto(): List<VehicleInfo> = createSessionResponse.vehicles

    fun drivers(): List<DriverInfo> = createSessionResponse.drivers
    //endregion

    //region Forms and messages
    private fun startForm(intent: Intent) {
        // NEW_TASK is needed because the activity is started from a Service context.
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Opens frmTemp, which shows the pending state. */
    fun openMainForm() {
        startForm(Intent(this, frmTemp::class.java))
    }

    fun closeAllAndShowTemp() {
        closeAllAndShowTemp(clientState.state, clientState.subState)
    }

    fun closeAllAndShowTemp(state: Int, subState: Int) {
        // NEW_TASK with CLEAR_TASK closes every screen of the task; frmTemp gets the state through
        // the extras.
        startForm(Intent(this, frmTemp::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .putExtra("stateclient", state).putExtra("substateclient", subState))
    }

    private fun toast(title: String, text: String, length: Int) {
        // An empty title shows the text alone: ("", "Done") gives "Done", and ("Error", "No
        // reply") gives "Error: No reply".
        mainHandler.post { Toast.makeText(this, if (title.isEmpty()) text else "$title: $text", length).show() }
    }

    fun showShortMessage(title: String, text: String) = toast(title, text, Toast.LENGTH_SHORT)

    fun showLongMessage(title: String, text: String) = toast(title, text, Toast.LENGTH_LONG)

    fun showMessage(title: String, text: String) {
        showMessageWindow(PacketMessageToClient.MESSAGE_NOTIFY.toInt(), title, text)
    }

    /** frmMessage with a countdown; errors and important notices can't be closed at once. */
    fun showMessageWindow(type: Int, caption: String, text: String) {
        // Errors and important notices get nodelay false; every other type gets true; all get a 30
        // countdown.
        val urgent = type == PacketMessageToClient.MESSAGE_ERROR.toInt() || type == PacketMessageToClient.MESSAGE_GREAT_INFO.toInt()
        startForm(Intent(this, frmMessage::class.java).putExtra("time", 30).putExtra("caption", caption)
            .putExtra("message", text).putExtra("nodelay", !urgent))
    }

    fun showEkipList(stoyanIdx: Int, name: String) {
        inBackground {
            tracker.trackShowEkipOnStoyan()
            // No reply throws CommException, which inBackground shows as a toast.
            val ekips = requestOrThrow(PacketEkipListOnStoyanRequest(stoyanIdx), PacketEkipListOnStoyanResponse::class.java).ekips
            showMessage(name, if (ekips.isEmpty()) "На стоянке нет экипажей" else "Экипажи: " + ekips.joinToString(", "))
        }
    }

    fun onStoyanListCreated() {
        log.debug("stand list shown, ${stateStorage.stoyanList.size} stands")
    }

    /**
     * Returns the ServerTime object itself, not a copy of its time.
     */
    fun getClock(): ServerTime = ServerTime
    //endregion

    //region Client state
    fun getOldState(): PendingState = oldState

    fun restoreState(state: Int, subState: Int) = setState(state, subState)

    /**
     * Changes the state here (not on the server) and shows its screen. Negative states are screens only
     * ((-2, 0) the taximeter, (-5, 0) the taximeter started at once) and leave the client state as it is.
     */
    fun setState(state: Int, subState: Int) {
        // A negative state returns here without touching clientState or stateDb.
        if (state < 0) return closeAllAndShowTemp(state, subState)
        clientState.state = state
        clientState.subState = subState
        // Saved before the screen opens, so a restart shows the same state.
        stateDb.saveState(clientState)
        closeAllAndShowTemp(state, subState)
    }

    fun resetTaxometerState() = finishOrder()

    fun completeOrder() = finishOrder()

    /** State 151: the reservation ended while on the taximeter; back to the state before it. */
    fun closeClientState() = setState(oldState.state, oldState.subState)

    private fun finishOrder() {
        // The order is cleared before setState, so the saved state holds no order.
        clientState.orderRecord = OrderRecord.NullOrderRecord
        clientState.isHasNotCompleteOrder = false
        setState(PacketClientStateChangedRequest.CLIENT_STATE_OK, 0)
    }

    fun getDistrict(): District = prefs.currentDistrict

    fun setDistrict(district: District) {
        prefs.currentDistrict = district
    }

    /** The stands of the chosen district (all when none is chosen). */
    fun getStoyans(): List<StoyanRecord> {
        // -1 means no district is chosen.
        val idx = prefs.currentDistrict.idx
        return stateStorage.stoyanList.filter { idx == -1 || it.idxDistrict == idx }
    }

    fun getPhotoOsmotrResponse(): PacketClientStateAddInfoPhotoOsmotrResponse? = photoOsmotrResponse
    //endregion

    //region Requests
    private val orderId: Int
        get() = clientState.orderRecord.idx

    private fun sendClientEvent(event: String, subState: Int) {
        // Outside the order state nothing is sent and the sub-state stays as it is.
        if (clientState.state != PacketClientStateChangedRequest.CLIENT_STATE_ORDER) return
        // The sub-state changes locally first, and the event is persisted through clientEvent
        // before the send is scheduled, so it survives a restart and is sent again after login.
        clientState.subState = subState
        stateDb.saveState(clientState)
        val packet = PacketClientEventRequest(event, orderId)
        clientEvent = packet
        timer.schedule(PacketSendErrorTask(this, packet), 0)
    }

    fun reportArrived() = sendClientEvent(PacketClientEventRequest.EVENT_ARRIVED, PacketClientStateChangedRequest.CLIENT_SUBSTATE_ORDER_INPLACE)

    fun startTaxometerWait(noPayment: Boolean) = sendClientEvent(
        if (noPayment) PacketClientEventRequest.EVENT_TAXSTARTWAIT else PacketClientEventRequest.EVENT_TAXSTART,
        PacketClientStateChangedRequest.CLIENT_SUBSTATE_ORDER_TAXOMETER_START)

    fun markTaxiStop() = sendClientEvent(PacketClientEventRequest.EVENT_TAXSTOP, PacketClientStateChangedRequest.CLIENT_SUBSTATE_ORDER_TAXOMETER_STOP)

    fun takeFreeOrder(order: OrderRecord, minutes: Byte): PacketTakeFreeOrderResponse? {
        // Returns null on timeout or a lost connection, but throws CommException when there is no
        // connection at the start.
        val reply = request(PacketTakeFreeOrderRequest(order.idx, minutes), PacketTakeFreeOrderResponse::class.java)
        if (reply != null && reply.isSuccessful) tracker.trackFreeOrderTake()
        return reply
    }

    /**
     * minutes is narrowed to a byte, so only 0..127 pass through unchanged.
     */
    fun sendPredlagResponse(order: OrderRecord, accept: Boolean, minutes: Int): PacketPredlagResponseAcc =
        requestOrThrow(PacketPredlagResponse(order.idx, minutes.toByte(), accept), PacketPredlagResponseAcc::class.java)

    fun takeReservOrder(order: OrderRecord): PacketTakeReservOrderResponse =
        requestOrThrow(PacketTakeReservOrderRequest(order.idx, 0), PacketTakeReservOrderResponse::class.java)

    fun confirmReservOrder(order: OrderRecord, minutes: Byte): PacketConfirmReservOrderResponse =
        requestOrThrow(PacketConfirmReservOrderRequest(order.idx, minutes), PacketConfirmReservOrderResponse::class.java)

    fun cancelReservOrder(order: OrderRecord): PacketReservOrderCanselResponse =
        requestOrThrow(PacketReservOrderCanselRequest(order.idx, 0), PacketReservOrderCanselResponse::class.java)

    fun cancelOrder() {
        // The id is captured now, so the cancel concerns the order current at the call, even if
        // the state changes first.
        val id = orderId
        inBackground {
            val reply = requestOrThrow(PacketCancelOrderRequest(id), PacketCancelOrderResponse::class.java)
            if (reply.isSuccessful) tracker.trackDriverCanceledOrder() else showShortMessage("Ошибка", reply.message)
        }
    }

    fun reportLate() {
        val id = orderId
        inBackground {
            val reply = requestOrThrow(PacketLateRequest(id), PacketLateResponse::class.java)
            // On success the title is empty, so the toast shows only the server's message.
            showShortMessage(if (reply.isSuccessful) "" else "Ошибка", reply.message)
        }
    }

    fun sendGpsPoint(point: GPSPointRecord) {
        // One point per packet; when offline it is dropped after a log line.
        sendQuietly(PacketListGPSPointRequest(listOf(point)))
    }

    /** false when the server has not acknowledged it (TripSender tries again). */
    fun sendTripFinished(trip: TripInfo): Boolean {
        val packet = PacketTripFinishedInfoRequest(trip.orderId, trip.cost.toPlainString(), trip.distance.toString(),
            trip.allDistance.toString(), trip.idlePeriod.toString(), trip.timeTrip.toString(), trip.tariffIdx,
            trip.tariffName, trip.startTime, trip.endTime, trip.freeStand.toString(), trip.tripMList,
            trip.cost_fix.toPlainString(), trip.cost_tax.toPlainString(), trip.timeMove.toString(),
            trip.waitPeriod.toString(), trip.summgpstariffgrid.toPlainString(), trip.uuid, trip.routePartDataList)
        // request() throws CommException when offline; it is caught so that the caller gets false
        // and can retry.
        return try {
            request(packet, PacketTripFinishedInfoResponse::class.java)?.isSuccessful == true
        } catch (e: CommException) {
            false
        }
    }

    fun sendFiscalCheck(recreate: Boolean): PacketFiscalCheckResponse? =
        request(PacketFiscalCheckRequest(prefs.getTripUuid(), recreate), PacketFiscalCheckResponse::class.java)

    /** The fiscal mode that the server settings give for the order's payment. */
    private fun fiscalMode(): Int {
        // Before the first PacketPrefsCommon every order counts as non-fiscal.
        val p = prefsCommon ?: return PacketPrefsCommon.FISCALMODE_NO
        val order = clientState.orderRecord
        return when (order.paymenttype) {
            OrderRecord.PAYMENTTYPE_CASH -> p.fiscalModeCash
            OrderRecord.PAYMENTTYPE_CARD ->
                if (order.paymentStatus == OrderRecord.PAYMENTSTATUS_PAYEDBYCARD_DIRECT) p.fiscalModeCardDirect else p.fiscalModeCard
            else -> PacketPrefsCommon.FISCALMODE_NO
        }
    }

    fun isFiscalEnabled(): Boolean = fiscalMode() != PacketPrefsCommon.FISCALMODE_NO

    /** The receipt can be asked for once the trip has reached the server. */
    fun isFiscalReady(): Boolean = !gpsMeter.getTripSender().hasTrip(prefs.getTripUuid())

    fun isFiscalConfirmNeeded(): Boolean = fiscalMode() == PacketPrefsCommon.FISCALMODE_ASK

    fun rateOrder(orderId: Int, rate: Int) {
        inBackground { requestOrThrow(PacketRatingRequest(orderId, 0, rate), PacketRatingResponse::class.java) }
    }

    fun sendMessage(forDisp: Boolean, ekipId: Int, text: String) {
        // Unlike sendMessageToServer, a failure here shows as a toast rather than a false result.
        inBackground { sendPacketAsync(PacketMessageToServer(text, ekipId, forDisp)) }
    }

    fun sendMessageToServer(forDisp: Boolean, ekipId: Int, text: String): Boolean =
        sendQuietly(PacketMessageToServer(text, ekipId, forDisp))

    fun getMessageHistory(): List<MessageRecord> =
        request(PacketListHistoryMessageRequest(), PacketListHistoryMessageResponse::class.java)?.messages ?: emptyList()

    fun getAllFreeOrders(): List<OrderRecord> = getFreeOrders(-1).orders

    /**
     * getAllFreeOrders passes -1; on no reply an empty response object is returned.
     */
    fun getFreeOrders(stoyanIdx: Int): PacketListFreeOrdersResponse =
        request(PacketListFreeOrdersRequest(stoyanIdx), PacketListFreeOrdersResponse::class.java) ?: PacketListFreeOrdersResponse()

    fun getOrderList(): List<OrderRecord> =
        request(PacketListHistoryOrderRequest(), PacketListHistoryOrderResponse::class.java)?.orders ?: emptyList()

    /**
     * Each read of this property makes a blocking round trip to the server.
     */
    val reservationOrders: List<OrderRecord>
        get() = request(PacketListReservationOrderRequest(), PacketListReservationOrderResponse::class.java)?.orders ?: emptyList()

    /**
     * Both the check and the finish-check packets expect the same reply type.
     */
    private fun checkOnStoyan(packet: Packet) {
        inBackground {
            val reply = requestOrThrow(packet, PacketEkipCheckOnStoyanResponse::class.java)
            if (!reply.isSuccessful) showShortMessage("Ошибка", reply.message)
        }
    }

    fun startEkipCheck(stoyanIdx: Int) {
        tracker.trackCheckOnStoyan()
        checkOnStoyan(PacketEkipCheckOnStoyanRequest(stoyanIdx, true))
    }

    fun uncheckEkipOnStoyan() {
        tracker.trackUncheckFromStoyan()
        // Uses the stand id from the last stand list the server sent.
        checkOnStoyan(PacketEkipCheckOnStoyanRequest(stateStorage.currentStoyanId, false))
    }

    fun checkEkipOnStoyanFinish(stoyanIdx: Int) {
        tracker.trackCheckOnStoyanFinish()
        checkOnStoyan(PacketEkipCheckOnStoyanFinishRequest(stoyanIdx, true))
    }

    fun uncheckEkipOnStoyanFinish(stoyanIdx: Int) = checkOnStoyan(PacketEkipCheckOnStoyanFinishRequest(stoyanIdx, false))

    /** Also remembers the state before the photo inspection, to go back to it. */
    fun requestPhotoOsmotrInfo(): PacketClientStateAddInfoPhotoOsmotrResponse? {
        // oldState is overwritten before the request, even when no reply comes.
        oldState = PendingState(clientState.state, clientState.subState)
        val reply = request(PacketClientStateAddInfoPhotoOsmotrRequest(), PacketClientStateAddInfoPhotoOsmotrResponse::class.java)
        // On timeout the previous response is kept.
        if (reply != null) photoOsmotrResponse = reply
        return reply
    }

    fun sendPhotoSizes(sizes: List<Int>): Boolean =
        request(PacketFirstOsmotrRequest(sizes), PacketFirstOsmotrResponse::class.java)?.isSuccessful == true

    fun sendPhotoChunk(chunk: ByteArray, chunkNo: Int, photoNo: Int) {
        // NO_WRAP gives Base64 without line breaks; nothing waits for a reply, and a CommException
        // is thrown when offline.
        sendPacketAsync(PacketRegularOsmotrWithNumPhotoRequest(photoNo, chunkNo, Base64.encodeToString(chunk, Base64.NO_WRAP)))
    }

    fun finishPhotoSending(total: Int): Boolean {
        val ok = request(PacketFinishOsmotrRequest(total), PacketFinishOsmotrResponse::class.java)?.isSuccessful == true
        if (ok) photoList.clear()
        return ok
    }

    fun requestDelayPhotoosmotr(flag: Boolean): PacketTakeDelayPhotoosmotrResponse? =
        request(PacketTakeDelayPhotoosmotrRequest(flag), PacketTakeDelayPhotoosmotrResponse::class.java)

    fun requestClientStateAddInfoCredit(): PacketClientStateAddInfoCreditResponse? =
        request(PacketClientStateAddInfoCreditRequest(), PacketClientStateAddInfoCreditResponse::class.java)

    fun requestCredit(): PacketCreditResponse = requestOrThrow(PacketCreditRequest(), PacketCreditResponse::class.java)

    /** Oncoming orders on or off. */
    fun sendMeetOrderState(enabled: Boolean) {
        sendPacketAsync(PacketChangeFlagForAuto(PacketChangeFlagForAuto.FLAGTYPE_MEETORDER, enabled))
        // Tracked only after the send succeeded; a throw from the line above skips it.
        tracker.trackMeetOrderReceive(enabled)
    }

    /** Reservation offers for the vehicle on or off. */
    fun setReserveFlag(enabled: Boolean) {
        sendPacketAsync(PacketChangeFlagForAuto(PacketChangeFlagForAuto.FLAGTYPE_PREDVARPREDLAG, enabled))
        // As in sendMeetOrderState, tracking runs only when the send did not throw.
        tracker.trackPredvarOrderReceive(enabled)
    }
    //endregion
}
