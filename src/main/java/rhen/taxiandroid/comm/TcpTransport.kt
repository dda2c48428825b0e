/*
 * connect opens the socket within connectTimeoutMs and starts a daemon reader thread. That thread
 * turns the input into packets with PacketFabric.readPacket and passes each one to the listener
 * until the stream fails or isOpen drops. send gives the write and the flush to the single writer
 * thread and blocks on the result, so packets never interleave on the stream. isOpen is shared by
 * the caller, reader and writer threads, so it is volatile. Closing the socket from disconnect
 * also ends the reader, which then reports onConnectionLost, so a deliberate disconnect is
 * reported too.
 */
package rhen.taxiandroid.comm

import org.slf4j.LoggerFactory
import rhen.taxiandroid.protocol.Packet
import rhen.taxiandroid.protocol.PacketFabric
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors

/**
 * TCP connection to the dispatch server. A reader thread hands each packet to the listener; writes run on
 * one writer thread, so a caller on the UI thread only waits for them.
 */
class TcpTransport(listener: CommEventListener, private val host: String, private val port: Int,
                   private val connectTimeoutMs: Int) : TransportBase(listener) {
    private val log = LoggerFactory.getLogger(TcpTransport::class.java)
    private val writer = Executors.newSingleThreadExecutor()
    private var socket: Socket? = null
    private var out: DataOutputStream? = null
    @Volatile
    var isOpen = false
        private set

    /** Throws IOException when the server can't be reached. */
    override fun connect() {
        val s = Socket()
        s.connect(InetSocketAddress(host, port), connectTimeoutMs)
        s.tcpNoDelay = true
        socket = s
        out = DataOutputStream(BufferedOutputStream(s.getOutputStream()))
        // Set before the reader starts; otherwise its loop would exit at once.
        isOpen = true
        val input = DataInputStream(BufferedInputStream(s.getInputStream()))
        val reader = Thread({ read(input) }, "TcpTransport-$host:$port")
        reader.isDaemon = true
        reader.start()
    }

    private fun read(input: DataInputStream) {
        var error: Exception? = null
        try {
            while (isOpen) {
                listener.onPacketReceived(PacketFabric.readPacket(input))
            }
        } catch (e: Exception) {
            error = e
        }
        // error stays null only when the loop saw isOpen false between two packets.
        log.info("connection to $host:$port closed: $error")
        disconnect()
        listener.onConnectionLost(error)
    }

    @Throws(IOException::class)
    override fun send(packet: Packet) {
        val o = out
        // The stream is copied into a local, so the queued write uses the stream that was checked
        // here.
        if (!isOpen || o == null) throw IOException("not connected")
        try {
            writer.submit(Callable {
                packet.writeToStream(o)
                o.flush()
            }).get()
        } catch (e: ExecutionException) {
            // A failed write ends the connection; the original IOException is rethrown unwrapped
            // and other causes are wrapped.
            disconnect()
            throw e.cause as? IOException ?: IOException(e.cause)
        } catch (e: Exception) {
            // Interruption while waiting, or a refused submit, becomes an IOException without
            // disconnecting.
            throw IOException(e)
        }
    }

    override fun disconnect() {
        isOpen = false
        try {
            // Closing the socket unblocks the reader's pending read, which then throws and ends
            // the read loop.
            socket?.close()
        } catch (ignored: IOException) {
        }
        writer.shutdown()
    }
}
