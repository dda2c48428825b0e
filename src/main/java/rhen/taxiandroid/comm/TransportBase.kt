package rhen.taxiandroid.comm

import java.io.IOException

import rhen.taxiandroid.protocol.Packet

/**
 * Implementations report events through listener; only send declares IOException, connect and
 * disconnect declare none.
 */
abstract class TransportBase(protected val listener: CommEventListener) {
    /**
     * Открыть соединение для обмена данными
     */
    abstract fun connect()

    /**
     * Отправить данные в соединение
     * @param packet Пакет для отправки
     */
    @Throws(IOException::class)
    abstract fun send(packet: Packet)

    /**
     * Закрыть соединение для обмена данными
     */
    abstract fun disconnect()
}
