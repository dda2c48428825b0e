/*
 * Wraps a string-to-string map as a typed key/value store: each put method encodes a value as
 * text, and the matching get method parses it back. Getters that take a default catch every
 * exception, so a missing key and an unparsable value both give the default. The wrapper keeps the
 * map reference it was given, so puts are visible to anyone else holding that map.
 */
package rhen.taxiandroid.protocol

import java.math.BigDecimal
import java.math.BigInteger
import java.util.Date

class MapDataWrapper(private val map: MutableMap<String, String>) {

    /**
     * Throws when the key is absent, and the defaulted getters rely on this to fall back.
     */
    @Throws(Exception::class)
    private fun getValue(key: String): String {
        return map[key] ?: throw Exception("MapDataWrapper. Не найдено значение по ключу $key")
    }

    fun contains(key: String): Boolean {
        return map.containsKey(key)
    }

    fun getBigDecimal(key: String, defaultValue: BigDecimal): BigDecimal {
        return try {
            BigDecimal(getValue(key))
        } catch (e: Exception) {
            defaultValue
        }

    }

    fun getBigInteger(key: String, defaultValue: BigInteger): BigInteger {
        return try {
            BigInteger(getValue(key))
        } catch (e: Exception) {
            defaultValue
        }

    }

    /**
     * Only the exact text "1" gives true. A present key holding "0", "true" or anything else gives
     * false, and only an absent key gives the default.
     */
    fun getBool(key: String, defaultValue: Boolean): Boolean {
        return try {
            getValue(key) == "1"
        } catch (e: Exception) {
            defaultValue
        }

    }

    /**
     * An empty stored string, as putDateTime writes for null, reads back as null, while an absent
     * key throws instead.
     */
    @Throws(Exception::class)
    fun getDateTime(key: String): Date? {
        val str = getValue(key)
        return if (str.length == 0) null else MyDateTime.parseToDate(str)
    }

    /**
     * An empty value and any lookup or parse failure both fall back to the default.
     */
    fun getDateTime(key: String, defaultValue: Date): Date {
        return try {
            getDateTime(key) ?: defaultValue
        } catch (e: Exception) {
            defaultValue
        }

    }

    fun getDouble(key: String, defaultValue: Double): Double {
        return try {
            java.lang.Double.parseDouble(getValue(key))
        } catch (e: Exception) {
            defaultValue
        }

    }

    fun getInt(key: String, defaultValue: Int): Int {
        return try {
            Integer.parseInt(getValue(key))
        } catch (e: Exception) {
            defaultValue
        }

    }

    fun getLong(key: String, defaultValue: Long): Long {
        return try {
            java.lang.Long.parseLong(getValue(key))
        } catch (e: Exception) {
            defaultValue
        }

    }

    fun getString(key: String, defaultValue: String): String {
        return try {
            getValue(key)
        } catch (e: Exception) {
            defaultValue
        }

    }

    /**
     * toPlainString avoids exponent notation, so 1E+3 is stored as "1000", which the BigDecimal
     * constructor in getBigDecimal reads back.
     */
    fun putBigDecimal(key: String, value: BigDecimal) {
        map[key] = value.toPlainString()
    }

    fun putBigInteger(key: String, value: BigInteger) {
        map[key] = value.toString()
    }

    fun putBool(key: String, value: Boolean) {
        map[key] = if (value) "1" else "0"
    }

    fun putDateTime(key: String, value: Date?) {
        if (value != null)
            map[key] = MyDateTime.formatDate(value)
        else
            map[key] = ""
    }

    fun putDouble(key: String, value: Double) {
        map[key] = value.toString()
    }

    fun putInt(key: String, value: Int) {
        map[key] = value.toString()
    }

    fun putLong(key: String, value: Long) {
        map[key] = value.toString()
    }

    fun putString(key: String, value: String?) {
        map[key] = value ?: ""
    }

    override fun toString(): String {
        return map.toString()
    }

}
