package rhen.taxiandroid.protocol

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Wire form of dates in universal packets, e.g. "31.12.2024 23:59:05"; parseToDate throws on other text.
 */
object MyDateTime {
    private const val PATTERN = "dd.MM.yyyy HH:mm:ss"

    fun parseToDate(str: String): Date = SimpleDateFormat(PATTERN).parse(str)

    fun formatDate(date: Date): String = SimpleDateFormat(PATTERN).format(date)
}
