/*
 * Checks that packets written with writeToStream come back through PacketFabric.readPacket with
 * the same types and values. It also checks that a frame of unknown type is skipped without losing
 * the stream, and that address and GPS records survive their own write/read pairs. Frames are read
 * back in the order written from one DataInputStream, so each readPacket call must consume exactly
 * its own frame and no more.
 */
package rhen.taxiandroid.protocol

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.math.BigDecimal
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PacketFabricTest {
    /**
     * Each packet gets its own DataOutputStream over the shared buffer, so the frames end up
     * joined back to back in call order.
     */
    private fun write(vararg packets: Packet): ByteArray {
        val bytes = ByteArrayOutputStream()
        packets.forEach { it.writeToStream(DataOutputStream(bytes)) }
        return bytes.toByteArray()
    }

    private fun input(bytes: ByteArray) = DataInputStream(ByteArrayInputStream(bytes))

    @Test
    fun packetsRoundTrip() {
        val endTime = Date(1700000000000L)
        val order = OrderRecord.NullOrderRecord.copy(idx = 7, endTime = endTime,
            orderCostRecord = OrderCostRecord(BigDecimal("350.50"), OrderCostType.APPROXIMATE))
        val bytes = write(PacketEchoRequest(), PacketOrderInfo(order), PacketTakeReservOrderResponse(true, "ok"))
        // The echo request frame is six bytes: the leading byte 123 that readPacket checks, type
        // 1, then a four-byte length of zero because this packet has no body.
        assertEquals(listOf<Byte>(123, 1, 0, 0, 0, 0), bytes.take(6))

        val input = input(bytes)
        assertTrue(PacketFabric.readPacket(input) is PacketEchoRequest)
        val read = (PacketFabric.readPacket(input) as PacketOrderInfo).orderRecord
        assertEquals(7, read.idx)
        assertEquals(endTime, read.endTime)
        assertEquals(OrderCostRecord(BigDecimal("350.50"), OrderCostType.APPROXIMATE), read.orderCostRecord)
        val response = PacketFabric.readPacket(input) as PacketTakeReservOrderResponse
        assertEquals(true to "ok", response.isSuccessful to response.message)
    }

    @Test
    fun unknownTypeIsSkipped() {
        // A frame of type 127 whose four-byte big-endian length is 3, followed by three body
        // bytes. readPacket must use that length to step over the body, or the echo response after
        // it would be misread.
        val unknown = byteArrayOf(123, 127, 0, 0, 0, 3, 9, 9, 9)
        val input = input(unknown + write(PacketEchoResponse()))
        assertEquals(127, (PacketFabric.readPacket(input) as PacketUnknown).sentPacketType)
        assertTrue(PacketFabric.readPacket(input) is PacketEchoResponse)
    }

    @Test
    fun recordsReadBackAsWritten() {
        val map = MapDataWrapper(HashMap())
        val address = AddressRecord("Lenina 1", 55.75, 37.61, 15)
        AddressRecord.write(map, 2, address)
        assertEquals(address, AddressRecord.read(map, 2))
        val point = GPSPointRecord(1700000000000L, 37.61, 55.75, 8.5f, 1699999999000L)
        val bytes = ByteArrayOutputStream()
        GPSPointRecord.write(DataOutputStream(bytes), point)
        val copy = GPSPointRecord.read(input(bytes.toByteArray()))
        assertEquals(point, copy)
        // Equal records must also hash alike.
        assertEquals(point.hashCode(), copy.hashCode())
    }

    @Test(expected = IOException::class)
    fun wrongMagicNumberThrows() {
        // Same six-byte shape as an echo request, but the first byte is 1 instead of 123.
        PacketFabric.readPacket(input(byteArrayOf(1, 1, 0, 0, 0, 0)))
    }
}
