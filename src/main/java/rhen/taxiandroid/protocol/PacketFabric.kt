/*
 * Maps wire packet type codes to packet classes and back, and turns an incoming byte stream into
 * typed Packet objects. Each PA entry pairs one packet class with one byte code and knows how to
 * build that packet from the stream. The init block registers every entry into two hash tables,
 * one keyed by class and one keyed by code. readPacket reads a header, looks up its code, and then
 * either lets the matching entry parse the payload or skips the payload and returns PacketUnknown.
 * getPacketType works in the opposite direction: it gives the code to write for an outgoing packet
 * object, or -1 when that object's class is not registered.
 */
package rhen.taxiandroid.protocol

import java.io.DataInputStream
import java.util.Hashtable

/**
 * As a Kotlin object this is a single instance whose init block runs once, during JVM class
 * initialization. Both tables are therefore filled before readPacket or getPacketType can be
 * called from any thread.
 */
object PacketFabric{
    /**
     * A compile-time constant, so code that reads it gets the value 25 inlined into its own
     * bytecode rather than reading this field at run time.
     */
    const val PROTOCOL_VERSION: Byte = 25

    /**
     * Registration record: packetClass is the key for outgoing lookup, packetTypeCode is the key
     * for incoming lookup, and getInstance parses the payload that follows the header. The class
     * is open so that each entry can be an anonymous subclass overriding getInstance.
     */
    open class PA(
            val packetClass: Class<*>,
            val packetTypeCode: Byte) {

        /**
         * Default parser, used only by a subclass that does not override it. It reads nothing from
         * in_ and returns a new PacketEchoRequest whatever packetClass is. Every entry registered
         * below overrides it.
         */
        open fun getInstance(in_: DataInputStream): Packet {
            return PacketEchoRequest()
        }
    }

    /**
     * Outgoing direction, from exact runtime class to entry. Keys are Class objects, so a subclass
     * of a registered packet class has no entry here.
     */
    private val reverseTypes = Hashtable<Class<*>, PA>()
    /**
     * Incoming direction, from the header's type byte to entry. Codes are signed Bytes, so only
     * values from -128 to 127 can be keys; all registered codes lie between 1 and 116.
     */
    private val simpleTypes = Hashtable<Byte, PA>()

    /**
     * Both tables are filled from one list in one loop, so each entry lands in both maps in the
     * same pass and the two directions cannot drift apart.
     */
    init {
        // Codes are written partly in hex and partly in decimal; for example 0x3d is 61, 0x65 is
        // 101 and 0x1f is 31. If two entries shared a code or a class, the later one in this list
        // would overwrite the earlier one in that table. A new entry therefore needs a code and a
        // class not used here.
        for(pa in listOf<PA>(
                object : PA(PacketEchoRequest::class.java, 0x01) {
                    // Echo packets are not parsed here: both echo entries return a fresh object
                    // and read nothing from in_.
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketEchoRequest()
                    }
                },

                object : PA(PacketEchoResponse::class.java, 0x02) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketEchoResponse()
                    }
                },

                object : PA(PacketLoginOLDRequest::class.java, 0x03) {
                    // Most entries, starting with this one, delegate to the packet class's of(in_)
                    // factory. That factory reads the packet's own fields from the stream after
                    // readPacket has already consumed the header.
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketLoginOLDRequest.of(in_)
                    }
                },

                object : PA(PacketLoginOLDResponse::class.java, 0x04) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketLoginOLDResponse.of(in_)
                    }
                },

                //обновление настроечных параметров
                object : PA(PacketPrefsCommon::class.java, 98) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketPrefsCommon.of(in_)
                    }
                },

                object : PA(PacketStoyanFullResponse::class.java, 0x3d) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketStoyanFullResponse.of(in_)
                    }
                },
                object : PA(PacketEkipCheckOnStoyanRequest::class.java, 51) {
                    // Requests and responses are separate entries with unrelated codes; this
                    // request uses 51 and its response uses 103. A reply's code cannot be derived
                    // from its request's code and must be looked up here.
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketEkipCheckOnStoyanRequest.of(in_)
                    }
                },
                object : PA(PacketEkipCheckOnStoyanResponse::class.java, 103) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketEkipCheckOnStoyanResponse.of(in_)
                    }
                },
                object : PA(PacketEkipListOnStoyanRequest::class.java, 60) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketEkipListOnStoyanRequest.of(in_)
                    }
                },
                object : PA(PacketEkipListOnStoyanResponse::class.java, 20) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketEkipListOnStoyanResponse.of(in_)
                    }
                },
                object : PA(PacketListFreeOrdersRequest::class.java, 71) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketListFreeOrdersRequest.of(in_)
                    }
                },
                object : PA(PacketListFreeOrdersResponse::class.java, 102) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketListFreeOrdersResponse.of(in_)
                    }
                },
                object : PA(PacketListFreeNearestOrdersRequest::class.java, 104) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketListFreeNearestOrdersRequest.of(in_)
                    }
                },
                object : PA(PacketListHistoryOrderRequest::class.java, 88) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketListHistoryOrderRequest.of(in_)
                    }
                },
                object : PA(PacketListHistoryOrderResponse::class.java, 74) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketListHistoryOrderResponse.of(in_)
                    }
                },
                object : PA(PacketListGPSPointRequest::class.java, 40) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketListGPSPointRequest.of(in_)
                    }
                },
                object : PA(PacketListGPSPointResponse::class.java, 70) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        // Unlike its neighbours, this response entry builds the packet with the
                        // no-argument constructor instead of of(in_), so it reads nothing from
                        // in_.
                        return PacketListGPSPointResponse()
                    }
                },
                object : PA(PacketTripFinishedInfoRequest::class.java, 55) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketTripFinishedInfoRequest.of(in_)
                    }
                },
                object : PA(PacketTripFinishedInfoResponse::class.java, 79) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketTripFinishedInfoResponse.of(in_)
                    }
                },
                object : PA(PacketVersionInfoRequest::class.java, 44) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketVersionInfoRequest.of(in_)
                    }
                },
                object : PA(PacketVersionInfoResponse::class.java, 94) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketVersionInfoResponse.of(in_)
                    }
                },
                object : PA(PacketMessageToClient::class.java, 10) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketMessageToClient.of(in_)
                    }
                },
                object : PA(PacketMessageToServer::class.java, 23) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketMessageToServer.of(in_)
                    }
                },
                object : PA(PacketFirstOsmotrRequest::class.java, 52) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketFirstOsmotrRequest.of(in_)
                    }
                },
                object : PA(PacketFirstOsmotrResponse::class.java, 24) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketFirstOsmotrResponse.of(in_)
                    }
                },
                object : PA(PacketRegularOsmotrWithNumPhotoRequest::class.java, 105) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketRegularOsmotrWithNumPhotoRequest.of(in_)
                    }
                },
                object : PA(PacketFinishOsmotrRequest::class.java, 42) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketFinishOsmotrRequest.of(in_)
                    }
                },
                object : PA(PacketFinishOsmotrResponse::class.java, 56) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketFinishOsmotrResponse.of(in_)
                    }
                },
                object : PA(PacketPredlagRequest::class.java, 22) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketPredlagRequest.of(in_)
                    }
                },
                object : PA(PacketPredlagRequestAcc::class.java, 13) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketPredlagRequestAcc.of(in_)
                    }
                },
                object : PA(PacketPredlagResponse::class.java, 89) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketPredlagResponse.of(in_)
                    }
                },
                object : PA(PacketPredlagResponseAcc::class.java, 63) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketPredlagResponseAcc.of(in_)
                    }
                },
                object : PA(PacketTakeFreeOrderRequest::class.java, 41) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketTakeFreeOrderRequest.of(in_)
                    }
                },
                object : PA(PacketTakeFreeOrderResponse::class.java, 30) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketTakeFreeOrderResponse.of(in_)
                    }
                },
                object : PA(PacketClientStateChangedRequest::class.java, 100) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketClientStateChangedRequest.of(in_)
                    }
                },
                object : PA(PacketClientStateChangedResponse::class.java, 11) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketClientStateChangedResponse.of(in_)
                    }
                },
                object : PA(PacketCreditRequest::class.java, 33) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketCreditRequest.of(in_)
                    }
                },
                object : PA(PacketCreditResponse::class.java, 99) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketCreditResponse.of(in_)
                    }
                },
                object : PA(PacketClientStateAddInfoPhotoOsmotrRequest::class.java, 91) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        // Built with the no-argument constructor rather than of(in_), as is the
                        // credit add-info request at code 95; neither reads from in_.
                        return PacketClientStateAddInfoPhotoOsmotrRequest()
                    }
                },
                object : PA(PacketClientStateAddInfoPhotoOsmotrResponse::class.java, 77) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketClientStateAddInfoPhotoOsmotrResponse.of(in_)
                    }
                },
                object : PA(PacketClientStateAddInfoCreditRequest::class.java, 95) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketClientStateAddInfoCreditRequest()
                    }
                },
                object : PA(PacketClientStateAddInfoCreditResponse::class.java, 43) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketClientStateAddInfoCreditResponse.of(in_)
                    }
                },
                object : PA(PacketTerminalStateChanged::class.java, 92) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketTerminalStateChanged.of(in_)
                    }
                },
                object : PA(PacketListReservationOrderRequest::class.java, 85) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketListReservationOrderRequest.of(in_)
                    }
                },
                object : PA(PacketListReservationOrderResponse::class.java, 86) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketListReservationOrderResponse.of(in_)
                    }
                },
                object : PA(PacketTakeReservOrderRequest::class.java, 87) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketTakeReservOrderRequest.of(in_)
                    }
                },
                object : PA(PacketTakeReservOrderResponse::class.java, 32) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketTakeReservOrderResponse.of(in_)
                    }
                },
                object : PA(PacketReservOrderCanselRequest::class.java, 62) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketReservOrderCanselRequest.of(in_)
                    }
                },
                object : PA(PacketReservOrderCanselResponse::class.java, 90) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketReservOrderCanselResponse.of(in_)
                    }
                },
                object : PA(PacketRatingRequest::class.java, 76) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketRatingRequest.of(in_)
                    }
                },

                object : PA(PacketRatingResponse::class.java, 80) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketRatingResponse.of(in_)
                    }
                },

                object : PA(PacketConfirmReservOrderRequest::class.java, 96) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketConfirmReservOrderRequest.of(in_)
                    }
                },

                object : PA(PacketConfirmReservOrderResponse::class.java, 45) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketConfirmReservOrderResponse.of(in_)
                    }
                },

                object : PA(PacketClientEventRequest::class.java, 78) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketClientEventRequest.of(in_)
                    }
                },

                object : PA(PacketEkipCheckOnStoyanFinishRequest::class.java, 93) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketEkipCheckOnStoyanFinishRequest.of(in_)
                    }
                },
                object : PA(PacketListHistoryMessageRequest::class.java, 97) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketListHistoryMessageRequest.of(in_)
                    }
                },
                object : PA(PacketListHistoryMessageResponse::class.java, 7) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketListHistoryMessageResponse.of(in_)
                    }
                },



                object : PA(PacketOrderInfo::class.java, 75) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketOrderInfo.of(in_)
                    }
                },
                object : PA(PacketChangeFlagForAuto::class.java, 72) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketChangeFlagForAuto.of(in_)
                    }
                },
                object : PA(PacketTakeDelayPhotoosmotrRequest::class.java, 0x65) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        // 0x65 is 101 and the matching response below uses 0x1f, which is 31; both
                        // values are unique among the registered codes.
                        return PacketTakeDelayPhotoosmotrRequest.of(in_)
                    }
                },
                object : PA(PacketTakeDelayPhotoosmotrResponse::class.java, 0x1f) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketTakeDelayPhotoosmotrResponse.of(in_)
                    }
                },

                object : PA(PacketFCMTokenRequest::class.java, 21) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketFCMTokenRequest.of(in_)
                    }
                },

                object : PA(PacketCreateSessionRequest::class.java, 106) {
                    // Codes 106 to 116 run consecutively. Session, login, cancel, late and fiscal
                    // check each have a request followed by its response one code higher, and 114
                    // is the order-info addition registered alone.
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketCreateSessionRequest.of(in_)
                    }
                },
                object : PA(PacketCreateSessionResponse::class.java, 107) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketCreateSessionResponse.of(in_)
                    }
                },
                object : PA(PacketLoginRequest::class.java, 108) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketLoginRequest.of(in_)
                    }
                },
                object : PA(PacketLoginResponse::class.java, 109) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketLoginResponse.of(in_)
                    }
                },
                object : PA(PacketCancelOrderRequest::class.java, 110) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketCancelOrderRequest.of(in_)
                    }
                },
                object : PA(PacketCancelOrderResponse::class.java, 111) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketCancelOrderResponse.of(in_)
                    }
                },
                object : PA(PacketLateRequest::class.java, 112) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketLateRequest.of(in_)
                    }
                },
                object : PA(PacketLateResponse::class.java, 113) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketLateResponse.of(in_)
                    }
                },
                object : PA(PacketOrderInfoAdd::class.java, 114) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketOrderInfoAdd.of(in_)
                    }
                },
                object : PA(PacketFiscalCheckRequest::class.java, 115) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketFiscalCheckRequest.of(in_)
                    }
                },
                object : PA(PacketFiscalCheckResponse::class.java, 116) {
                    override fun getInstance(in_: DataInputStream): Packet {
                        return PacketFiscalCheckResponse.of(in_)
                    }
                },

                )) {
            // The same pa object goes into both maps, so getPacketType and readPacket agree on the
            // code for each registered class.
            reverseTypes[pa.packetClass] = pa
            // Byte keys are boxed, and Hashtable matches them by equals and hashCode, so a header
            // byte read later finds the entry stored here.
            simpleTypes[pa.packetTypeCode] = pa
        }

    }

    /**
     * Returns null for any class that is not registered, including subclasses and anonymous
     * subclasses of registered packet classes.
     */
    private fun getPAByClass(packetClass: Class<*>): PA? {
        return reverseTypes[packetClass]
    }

    /**
     * Gives the header code to send for packet. For example, a PacketLoginRequest gives 108, while
     * a packet whose class is not in the list, such as PacketUnknown, gives -1.
     */
    fun getPacketType(packet: Packet): Byte {
        val pa = getPAByClass(packet.javaClass)
        // -1 works as the not-registered marker because every registered code is positive, so it
        // never collides with a real code.
        return pa?.packetTypeCode ?: -1
    }


    /**
     * Consumes one packet from in_: first the header, then the payload, which is either parsed by
     * the matching entry or skipped. Any exception thrown while reading the header or payload is
     * not caught here and reaches the caller.
     */
    fun readPacket(in_: DataInputStream): Packet {
        // Only two header fields are used below: packettype selects the entry and packetsize is
        // used when the type is unknown.
        val packetHeader = PacketHeader.of(in_)
        // Lookup by the signed type byte; a code with no entry, such as 50, yields null and takes
        // the skip path below.
        val pa = simpleTypes[packetHeader.packettype]
        if (pa != null) {
            // The entry alone decides how many payload bytes to read; packetsize is not consulted
            // on this path.
            return pa.getInstance(in_)
        }
        // unknown type: skip its payload
        in_.skip(packetHeader.packetsize.toLong())
        // Byte.toInt sign-extends, so a header type byte of 0xC8 reaches PacketUnknown as -56, not
        // 200.
        return PacketUnknown(packetHeader.packettype.toInt())
    }

}
