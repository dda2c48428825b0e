/*
 * Converts strings to and from Base64 by way of their UTF-8 bytes, serving as the
 * AddressRecord.ICoder. One shared instance is created on the first call to getOrCreateInstance.
 */
package rhen.taxiandroid.system

import android.os.Build
import android.util.Base64
import kotlin.text.Charsets
import rhen.taxiandroid.protocol.AddressRecord

/**
 * Кодирует и декодирует строки в Base64 (UTF-8)
 */
class Base64Coder : AddressRecord.ICoder {
    companion object {
        private var instance: Base64Coder? = null

        fun getOrCreateInstance(): Base64Coder {
            if (instance == null) instance = Base64Coder()
            return instance!!
        }
    }

    override fun decode(input: String): String {
        var result = input
        // android.util.Base64 exists only from API 8, so older devices get the input back
        // unchanged; Base64.DEFAULT wraps encoded output with line breaks and a trailing newline.
        if (Build.VERSION.SDK_INT >= 8) {
            val bytes = Base64.decode(input, Base64.DEFAULT)
            result = String(bytes, Charsets.UTF_8)
        }
        return result
    }

    override fun encode(input: String): String {
        var result = input
        if (Build.VERSION.SDK_INT >= 8) {
            val bytes = input.toByteArray(Charsets.UTF_8)
            result = Base64.encodeToString(bytes, Base64.DEFAULT)
        }
        return result
    }
}
