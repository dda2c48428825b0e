/*
 * STAND-IN for the taxi dispatch server, which can't be had here. It speaks the app's own protocol
 * (rhen.taxiandroid.protocol, TCP) on 127.0.0.1 and answers from the data file beside it
 * (dispatch-data.json: drivers, stands, districts, orders, reservations, a tariff, settings) and from
 * what the clients send; what changes (taken orders, check-ins, messages, trips) is kept in memory.
 * Tests: DispatchServer.start(port, dataFile) (port 0 = any). Command line: main(port [dataFile]).
 */
package stubs

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import rhen.taxiandroid.protocol.*
import rhen.taxiandroid.protocol.tariff.TaxometrTariff
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.math.BigDecimal
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Base64
import java.util.Date
import java.util.UUID
import java.util.Vector

class DispatchServer private constructor(dataFile: File, port: Int) {
    private val data: JsonNode = ObjectMapper().readTree(dataFile)
    private val settings = data.path("settings")
    private val tariff: TaxometrTariff = TaxometrTariff.objectMapper.treeToValue(data.path("tariff"), TaxometrTariff::class.java)
    private val districts = data.path("districts").map { District(it.path("idx").asInt(), it.path("name").asText(), it.path("default").asBoolean()) }
    private val stands = data.path("stands").toList()
    private val drivers = data.path("drivers").associate { it.path("callSign").asInt() to Driver(it) }
    private val orders = (data.path("orders").map { Order(it, false) } + data.path("reservations").map { Order(it, true) })
        .associateBy { it.idx }
    private val trips = LinkedHashMap<String, PacketTripFinishedInfoRequest>()
    private val fiscalPolls = HashMap<String, Int>()
    private val clients = ArrayList<Client>()
    private val log = ArrayList<Pair<Int, Packet>>()
    private var messageIdx = 0
    private val socket = ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))

    val port: Int
        get() = socket.localPort

    private val acceptor = Thread({
        while (!socket.isClosed) {
            try {
                Client(socket.accept()).start()
            } catch (e: Exception) {
            }
        }
    }, "DispatchServer:$port")

    init {
        acceptor.isDaemon = true
        acceptor.start()
    }

    fun stop() {
        socket.close()
        acceptor.join(1000) // the port is free only once the accept blocked in it has returned
        synchronized(this) { ArrayList(clients) }.forEach { it.close() }
    }

    /** What the clients of a call sign have sent, in order (for tests). */
    fun received(callSign: Int): List<Packet> = synchronized(this) { log.filter { it.first == callSign }.map { it.second } }

    /** The last GPS point that a call sign has sent, null before any. */
    fun lastPoint(callSign: Int): GPSPointRecord? = synchronized(this) { drivers[callSign]?.point }

    /** The call sign that holds the order, 0 when it is free. */
    fun takenBy(orderIdx: Int): Int = synchronized(this) { orders[orderIdx]?.takenBy ?: 0 }

    private class Crew(val idx: Int, val name: String, val pin: String)

    private inner class Driver(node: JsonNode) {
        val callSign = node.path("callSign").asInt()
        val password = node.path("password").asText()
        val vehicles = node.path("vehicles").map { VehicleInfo(it.path("idx").asInt(), it.path("name").asText()) }
        val crew = node.path("crew").map { Crew(it.path("idx").asInt(), it.path("name").asText(), it.path("pin").asText()) }
        val photoHints = node.path("photoHints").map { it.asText() }
        var shiftOpen = node.path("shiftOpen").asBoolean(true)
        val blocked = node.path("blocked").asText("")
        var photoDelays = node.path("photoDelays").asInt(0)
        var credit = node.path("credit").asInt(0)
        var state = node.path("state").asInt(PacketClientStateChangedRequest.CLIENT_STATE_OK)
        var order: Order? = null
        var sessionKey = ""
        var stand = -1
        val finishStands = LinkedHashSet<Int>()
        val flags = HashMap<Int, Boolean>()
        val messages = ArrayList<MessageRecord>()
        val done = ArrayList<Order>()
        var photoSizes = listOf<Int>()
        val photos = HashMap<Int, java.io.ByteArrayOutputStream>()
        var offer: PacketPredlagRequest? = null
        var point: GPSPointRecord? = null
    }

    private inner class Order(val node: JsonNode, val reservation: Boolean) {
        val idx = node.path("idx").asInt()
        val stand = node.path("stand").asInt(-1)
        var takenBy = 0
        var done = false
        val offerTo = node.path("offerTo").asInt(0)

        fun district() = stands.firstOrNull { it.path("idx").asInt() == stand }?.path("district")?.asInt(-1) ?: -1

        fun record(forDriver: Int = 0): OrderRecord {
            val minutes = node.path("minutes").asInt(10)
            val start = Date(System.currentTimeMillis() + node.path("inHours").asLong(0) * 3600000)
            val lat = node.path("lat").asDouble()
            val lon = node.path("lon").asDouble()
            val cost = BigDecimal(node.path("cost").asText("0"))
            return OrderRecord(idx, "", node.path("from").asText(), node.path("to").asText(), "", node.path("comment").asText(),
                Date(start.time + minutes * 60000L), minutes, 0, "", start, "", lat, lon,
                reservation && takenBy != 0 && takenBy == forDriver, reservation, start, 0, "", 0, 0, tariff, 0, false, false,
                BigDecimal.ZERO, BigDecimal.ZERO, false, node.path("payment").asInt(0), node.path("phone").asText(),
                listOf(AddressRecord(node.path("from").asText(), lat, lon, 0)), "", BigDecimal(minutes), district(),
                OrderCostRecord(cost, if (cost.signum() > 0) OrderCostType.FIXED else OrderCostType.UNKNOWN),
                true, true, true, 0, "", 0L, 0L)
        }
    }

    private fun clientState(d: Driver, message: String = ""): PacketClientStateChangedRequest {
        val o = d.order
        return PacketClientStateChangedRequest(d.state, 0, 0, message, o != null, 1.0, 0, "",
            o?.record(d.callSign) ?: OrderRecord.NullOrderRecord)
    }

    private fun standList(d: Driver): PacketStoyanFullResponse {
        val list = stands.map { s ->
            val idx = s.path("idx").asInt()
            StoyanRecord(idx, s.path("name").asText(), drivers.values.count { it.stand == idx },
                orders.values.count { !it.reservation && it.takenBy == 0 && it.stand == idx }, s.path("color").asInt(),
                idx in d.finishStands, s.path("district").asInt(-1))
        }
        val predvar = districts.map { dist ->
            PredvarOrderCountRecord(dist.idx, orders.values.count { it.reservation && it.takenBy == 0 && it.district() == dist.idx })
        }
        return PacketStoyanFullResponse(list.toMutableList(), d.stand != -1, d.stand, list.indexOfFirst { it.idx == d.stand },
            predvar.toMutableList(), ArrayList(), 0)
    }

    private fun prefs(): PacketPrefsCommon {
        fun b(key: String) = settings.path(key).asBoolean()
        fun i(key: String) = settings.path(key).asInt()
        fun t(key: String) = settings.path(key).asText()
        val templates: Array<String?> = settings.path("messageTemplates").map { it.asText() }.toTypedArray()
        return PacketPrefsCommon(templates, i("intervalSendGPS"), i("waitMaxTime"), t("defaultLogo"),
            mutableListOf(tariff), Date(), i("limDistEnableTax"), b("askRating"), t("incompatiblePrgs"), i("maxFinishRayonCnt"),
            b("showFreeOrderStrict"), b("payByCardEnabled"), t("limetaxiPath"), b("freeOrderListShowDistance"),
            b("showCostInOrderList"), b("callClientDirect"), t("currency"), b("meetOrder"), b("meetOrderForAuto"),
            b("showDynKoef"), b("showDynKoefDetail"), b("predvarOrderForAuto"), b("showFeatures"), b("notRestartTaxometer"),
            b("showNearestButton"), i("logLevel"), b("distanceCalcViaRoute"), t("fcmSenderId"), districts.toMutableList(),
            i("startTaxWaitType"), i("fiscalModeCash"), i("fiscalModeCard"), i("fiscalModeCardDirect"), b("showClientLate"),
            i("taxometerRemoveAfterNSec"), i("breakingNewsId"), i("timeZoneOffset"))
    }

    private fun clientsOf(callSign: Int) = synchronized(this) { clients.filter { it.driver?.callSign == callSign } }

    private fun pushState(d: Driver, message: String = "") = clientsOf(d.callSign).forEach { it.send(clientState(d, message)) }

    /** The office asks to confirm (state 13) a reservation of the driver's that starts within the lead time of the settings. */
    private fun askReserve(d: Driver): Boolean {
        if (d.order != null || d.state != PacketClientStateChangedRequest.CLIENT_STATE_OK) return false
        val lead = settings.path("reserveAskMinutes").asLong()
        d.order = orders.values.firstOrNull { it.reservation && !it.done && it.takenBy == d.callSign && it.node.path("inHours").asLong() * 60 <= lead }
            ?: return false
        d.state = PacketClientStateChangedRequest.CLIENT_STATE_ORDER_PRED_RESERVE_ASK
        return true
    }

    private fun pushStands() = synchronized(this) { ArrayList(clients) }.forEach { c -> c.driver?.let { c.send(standList(it)) } }

    private inner class Client(private val s: Socket) : Thread("DispatchServer-client") {
        private val input = DataInputStream(BufferedInputStream(s.getInputStream()))
        private val output = DataOutputStream(BufferedOutputStream(s.getOutputStream()))
        var driver: Driver? = null

        init {
            isDaemon = true
            synchronized(this@DispatchServer) { clients.add(this) }
        }

        override fun run() {
            try {
                while (true) {
                    val p = PacketFabric.readPacket(input)
                    synchronized(this@DispatchServer) {
                        log.add((driver?.callSign ?: 0) to p)
                        handle(p)
                    }
                }
            } catch (e: Exception) {
            } finally {
                close()
            }
        }

        fun close() {
            synchronized(this@DispatchServer) { clients.remove(this) }
            try {
                s.close()
            } catch (e: Exception) {
            }
        }

        fun send(p: Packet) {
            try {
                synchronized(output) {
                    p.writeToStream(output)
                    output.flush()
                }
            } catch (e: Exception) {
                close()
            }
        }

        private fun handle(p: Packet) {
            when (p) {
                is PacketEchoRequest -> send(PacketEchoResponse())
                is PacketCreateSessionRequest -> send(createSession(p))
                is PacketLoginOLDRequest -> send(PacketLoginOLDResponse(false, false))
                is PacketLoginRequest -> login(p)
                else -> {
                    val d = driver ?: return close()
                    handleDriver(d, p)
                }
            }
        }

        private fun createSession(p: PacketCreateSessionRequest): PacketCreateSessionResponse {
            val d = drivers[p.pozyvnoi]
            if (d == null || d.password != p.password)
                return PacketCreateSessionResponse(PacketCreateSessionResponse.RETCODE_WRONG_POZ_PSW, "")
            val vehicles = d.vehicles.toMutableList()
            val crews = d.crew.map { DriverInfo(it.idx, it.name, it.pin.isNotEmpty()) }.toMutableList()
            val vehicle = if (d.vehicles.size == 1) d.vehicles[0] else d.vehicles.firstOrNull { it.idx == p.vehicleid }
            val crew = if (d.crew.size == 1 && d.crew[0].pin.isEmpty()) d.crew[0] else d.crew.firstOrNull { it.idx == p.driverid }
            if (vehicle == null || crew == null)
                return PacketCreateSessionResponse(PacketCreateSessionResponse.RETCODE_NEED_AUTH, "", vehicles, crews)
            if (crew.pin != p.pincode.takeIf { crew.pin.isNotEmpty() }.orEmpty())
                return PacketCreateSessionResponse(PacketCreateSessionResponse.RETCODE_WRONG_PINCODE, "", vehicles, crews)
            d.sessionKey = UUID.randomUUID().toString()
            driver = d
            return PacketCreateSessionResponse(PacketCreateSessionResponse.RETCODE_OK, d.sessionKey, vehicles, crews)
        }

        private fun login(p: PacketLoginRequest) {
            val d = drivers[p.pozivnoy]
            if (d == null || d.sessionKey.isEmpty() || d.sessionKey != p.sessionkey) {
                send(PacketLoginResponse(false, false, "Сессия не найдена, подключитесь заново"))
                return
            }
            if (d.blocked.isNotEmpty()) {
                send(PacketLoginResponse(false, false, d.blocked))
                return
            }
            if (!d.shiftOpen && !p.isNeedOpenSmena) {
                send(PacketLoginResponse(true, false, "Смена закрыта. Открыть смену?"))
                return
            }
            d.shiftOpen = true
            driver = d
            send(PacketLoginResponse(false, true, "Добро пожаловать, позывной ${d.callSign}"))
            send(prefs())
            send(standList(d))
            askReserve(d)
            send(clientState(d))
            val offered = orders.values.firstOrNull { it.offerTo == d.callSign && it.takenBy == 0 }
            if (d.order == null && offered != null) {
                val offer = PacketPredlagRequest(offered.record(d.callSign), "Заказ от диспетчера", 30,
                    if (offered.reservation) PacketPredlagRequest.ACTION_PREDVARPREDLAG else PacketPredlagRequest.ACTION_PREDLAG)
                d.offer = offer
                send(offer)
            }
        }

        private fun freeOrders(stand: Int) =
            orders.values.filter { !it.reservation && it.takenBy == 0 && (stand == -1 || it.stand == stand) }.map { it.record() }

        private fun takeOrder(d: Driver, o: Order?): String? {
            if (d.order != null) return "У вас есть незавершённый заказ"
            if (o == null || o.reservation) return "Заказ не найден"
            if (o.takenBy != 0) return "Заказ уже взят другим водителем"
            o.takenBy = d.callSign
            d.order = o
            d.offer = null
            d.stand = -1
            d.state = PacketClientStateChangedRequest.CLIENT_STATE_ORDER
            return null
        }

        private fun handleDriver(d: Driver, p: Packet) {
            when (p) {
                is PacketVersionInfoRequest -> {
                    val min = settings.path("minVersion").asText("")
                    val ok = min.isEmpty() || p.version >= min
                    send(PacketVersionInfoResponse(ok, if (ok) "" else "Необходимо обновить программу до версии $min"))
                }
                is PacketEkipCheckOnStoyanRequest -> {
                    val exists = stands.any { it.path("idx").asInt() == p.stoyanId }
                    val ok = exists && d.order == null
                    if (ok) d.stand = if (p.isCheck) p.stoyanId else -1
                    send(PacketEkipCheckOnStoyanResponse(ok, if (ok) "" else "Отметка невозможна"))
                    if (ok) pushStands()
                }
                is PacketEkipCheckOnStoyanFinishRequest -> {
                    val max = settings.path("maxFinishRayonCnt").asInt(0)
                    val ok = !p.isCheck || d.finishStands.size < max
                    if (ok) if (p.isCheck) d.finishStands.add(p.stoyanId) else d.finishStands.remove(p.stoyanId)
                    send(PacketEkipCheckOnStoyanResponse(ok, if (ok) "" else "Можно выбрать не больше $max районов окончания"))
                    send(standList(d))
                }
                is PacketEkipListOnStoyanRequest ->
                    send(PacketEkipListOnStoyanResponse(drivers.values.filter { it.stand == p.stoyanId }.map { it.callSign }))
                is PacketListFreeOrdersRequest -> send(PacketListFreeOrdersResponse(freeOrders(p.stoyanId)))
                is PacketListFreeNearestOrdersRequest -> send(PacketListFreeOrdersResponse(freeOrders(-1)))
                is PacketTakeFreeOrderRequest -> {
                    val err = takeOrder(d, orders[p.orderIdx])
                    send(PacketTakeFreeOrderResponse(err == null, err ?: "Заказ ваш"))
                    if (err == null) {
                        pushState(d)
                        pushStands()
                    }
                }
                is PacketPredlagResponse -> {
                    val o = orders[p.orderIdx]
                    if (d.offer?.orderRecord?.idx != p.orderIdx || o == null) {
                        send(PacketPredlagResponseAcc(false, "Предложение не найдено"))
                    } else if (!p.isAccepted) {
                        d.offer = null
                        send(PacketPredlagResponseAcc(true, "Отказ принят"))
                    } else if (o.reservation) {
                        val ok = o.takenBy == 0
                        if (ok) o.takenBy = d.callSign
                        d.offer = null
                        send(PacketPredlagResponseAcc(ok, if (ok) "Предварительный заказ закреплён за вами" else "Заказ уже взят"))
                        if (ok && askReserve(d)) pushState(d)
                    } else {
                        val err = takeOrder(d, o)
                        send(PacketPredlagResponseAcc(err == null, err ?: "Заказ ваш"))
                        if (err == null) pushState(d)
                    }
                }
                is PacketClientEventRequest -> {
                    if (d.order?.idx == p.orderid) pushState(d)
                }
                is PacketCancelOrderRequest -> {
                    val o = d.order
                    val ok = o != null && o.idx == p.orderId
                    if (ok) {
                        o!!.takenBy = 0
                        d.order = null
                        d.state = PacketClientStateChangedRequest.CLIENT_STATE_OK
                    }
                    send(PacketCancelOrderResponse(ok, if (ok) "Заказ отменён" else "Заказ не найден"))
                    if (ok) {
                        pushState(d)
                        pushStands()
                    }
                }
                is PacketLateRequest -> {
                    val ok = d.order?.idx == p.orderId
                    send(PacketLateResponse(ok, if (ok) "Диспетчер сообщит клиенту об опоздании" else "Заказ не найден"))
                }
                is PacketListGPSPointRequest -> {
                    d.point = p.gpsPoints.lastOrNull() ?: d.point
                    send(PacketListGPSPointResponse())
                }
                is PacketTripFinishedInfoRequest -> {
                    if (p.uuid !in trips) {
                        trips[p.uuid] = p
                        val o = d.order
                        if (o != null && o.idx == p.orderId) {
                            o.done = true
                            d.done.add(o)
                            d.order = null
                            d.state = PacketClientStateChangedRequest.CLIENT_STATE_OK
                        }
                    }
                    send(PacketTripFinishedInfoResponse(true, "Поездка принята"))
                }
                is PacketFiscalCheckRequest -> {
                    val polls = if (p.isRecreate) 0 else fiscalPolls[p.uuid] ?: 0
                    fiscalPolls[p.uuid] = polls + 1
                    send(when {
                        p.uuid !in trips -> PacketFiscalCheckResponse(PacketFiscalCheckResponse.FISCAL_STATUS_ERROR, "")
                        polls == 0 -> PacketFiscalCheckResponse(PacketFiscalCheckResponse.FISCAL_STATUS_INPROGRESS, "")
                        else -> PacketFiscalCheckResponse(PacketFiscalCheckResponse.FISCAL_STATUS_SUCCESS, "http://127.0.0.1:8080/check/${p.uuid}")
                    })
                }
                is PacketRatingRequest -> {
                    val ok = p.rating in 1..5
                    send(PacketRatingResponse(ok, if (ok) "Спасибо за оценку" else "Оценка от 1 до 5"))
                }
                is PacketMessageToServer -> d.messages.add(MessageRecord(++messageIdx, "", if (p.pozivnoy == -2) "ТРЕВОГА" else "Водитель",
                    p.message, Date(), MessageRecord.TYPE_SENDER_DRIVER))
                is PacketListHistoryMessageRequest -> send(PacketListHistoryMessageResponse(ArrayList(d.messages)))
                is PacketListHistoryOrderRequest -> send(PacketListHistoryOrderResponse(d.done.map { it.record(d.callSign) }))
                is PacketListReservationOrderRequest -> send(PacketListReservationOrderResponse(orders.values
                    .filter { it.reservation && (it.takenBy == 0 || it.takenBy == d.callSign) }.map { it.record(d.callSign) }))
                is PacketTakeReservOrderRequest -> {
                    val o = orders[p.orderIdx]
                    val ok = o != null && o.reservation && o.takenBy == 0
                    if (ok) o!!.takenBy = d.callSign
                    send(PacketTakeReservOrderResponse(ok, if (ok) "Заказ закреплён за вами" else "Заказ уже взят"))
                    pushStands()
                    if (ok && askReserve(d)) pushState(d)
                }
                is PacketReservOrderCanselRequest -> {
                    val o = orders[p.orderIdx]
                    val ok = o != null && o.reservation && o.takenBy == d.callSign
                    if (ok) o!!.takenBy = 0
                    send(PacketReservOrderCanselResponse(ok, if (ok) "Вы отказались от заказа" else "Заказ не ваш"))
                    pushStands()
                    if (ok && d.order == o && d.state == PacketClientStateChangedRequest.CLIENT_STATE_ORDER_PRED_RESERVE_ASK) {
                        d.state = PacketClientStateChangedRequest.CLIENT_STATE_ORDER_PRED_RESERVE_NO
                        pushState(d, "Вы отказались от предварительного заказа")
                        d.order = null
                        d.state = PacketClientStateChangedRequest.CLIENT_STATE_OK
                    }
                }
                is PacketConfirmReservOrderRequest -> {
                    val ok = orders[p.orderIdx]?.takenBy == d.callSign
                    send(PacketConfirmReservOrderResponse(ok, if (ok) "Заказ подтверждён" else "Заказ не ваш"))
                    // confirmed: state 14, then the reservation is the driver's order
                    if (ok && d.order?.idx == p.orderIdx && d.state == PacketClientStateChangedRequest.CLIENT_STATE_ORDER_PRED_RESERVE_ASK) {
                        d.state = PacketClientStateChangedRequest.CLIENT_STATE_ORDER_PRED_RESERVE_OK
                        pushState(d)
                        d.state = PacketClientStateChangedRequest.CLIENT_STATE_ORDER
                        pushState(d)
                    }
                }
                is PacketChangeFlagForAuto -> d.flags[p.flagtype] = p.isFlagvalue
                is PacketClientStateAddInfoPhotoOsmotrRequest -> {
                    val hints = d.photoHints.map { h -> PhotoRecord(h, null, "") }.toMutableList()
                    send(PacketClientStateAddInfoPhotoOsmotrResponse(hints, hints.isNotEmpty(),
                        if (hints.isEmpty()) "Фотоосмотр не требуется" else "Сделайте ${hints.size} фото: " + d.photoHints.joinToString(", ")))
                }
                is PacketFirstOsmotrRequest -> {
                    d.photoSizes = p.lenPhotoList
                    d.photos.clear()
                    val ok = p.lenPhotoList.size == d.photoHints.size
                    send(PacketFirstOsmotrResponse(ok, if (ok) "" else "Нужно ${d.photoHints.size} фото"))
                }
                is PacketRegularOsmotrWithNumPhotoRequest ->
                    d.photos.getOrPut(p.numPhoto) { java.io.ByteArrayOutputStream() }.write(Base64.getDecoder().decode(p.bufferBase64))
                is PacketFinishOsmotrRequest -> {
                    val sizes = d.photoSizes.indices.map { d.photos[it]?.size() ?: 0 }
                    val ok = d.photoSizes.isNotEmpty() && sizes == d.photoSizes && sizes.sum() == p.lenPhoto
                    send(PacketFinishOsmotrResponse(ok, if (ok) "Фотоосмотр принят" else "Фото получены не полностью"))
                    if (ok && d.state == PacketClientStateChangedRequest.CLIENT_STATE_BLOCK_PHOTO) {
                        d.state = PacketClientStateChangedRequest.CLIENT_STATE_OK
                        pushState(d)
                    }
                }
                is PacketTakeDelayPhotoosmotrRequest -> {
                    val ok = p.isFlagvalue && d.photoDelays > 0 && d.state == PacketClientStateChangedRequest.CLIENT_STATE_BLOCK_PHOTO
                    if (ok) {
                        d.photoDelays--
                        d.state = PacketClientStateChangedRequest.CLIENT_STATE_OK
                    }
                    send(PacketTakeDelayPhotoosmotrResponse(ok, if (ok) "Фотоосмотр отложен" else "Отсрочка невозможна"))
                    if (ok) pushState(d)
                }
                is PacketClientStateAddInfoCreditRequest -> send(PacketClientStateAddInfoCreditResponse(d.credit > 0,
                    if (d.credit > 0) "Доступен кредит ${d.credit} ${settings.path("currency").asText()}" else "Кредит недоступен"))
                is PacketCreditRequest -> {
                    val ok = d.credit > 0
                    if (ok) {
                        d.credit = 0
                        if (d.state == PacketClientStateChangedRequest.CLIENT_STATE_BLOCK_FINANCE) d.state = PacketClientStateChangedRequest.CLIENT_STATE_OK
                    }
                    send(PacketCreditResponse(ok, if (ok) "Кредит предоставлен" else "Кредит недоступен"))
                    if (ok) pushState(d)
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun start(port: Int, dataFile: File): DispatchServer = DispatchServer(dataFile, port)

        @JvmStatic
        fun main(args: Array<String>) {
            val file = File(args.getOrNull(1) ?: "stubs/server/dispatch-data.json")
            val server = start(args.getOrNull(0)?.toInt() ?: 2008, file)
            println("dispatch stand-in on 127.0.0.1:${server.port}, data ${file.absolutePath}")
            Thread.currentThread().join()
        }
    }
}
