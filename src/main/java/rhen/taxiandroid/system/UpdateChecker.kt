package rhen.taxiandroid.system

import app.version.Version
import f.b.b
import f.b.c
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.net.URL

class UpdateChecker(private val prefs: TaxiSettings) {

    private val logger: b = c.a(UpdateChecker::class.java)
    private val currentVersion: String = Version.getMajMinRelBuildCompat()

    fun checkForUpdate(): Boolean {
        val updInfo = prefs.storage
        var result = false
        try {
            val url = prefs.baseUrl + "taxiandroid.ver"
            val urlConnection = URL(url).openConnection()
            logger.a("UpdateChecker$url")
            logger.a("0 ")
            urlConnection.connect()
            val input = BufferedInputStream(urlConnection.getInputStream())
            var strFromFile: String? = null
            try {
                val buf = ByteArrayOutputStream()
                var byte = input.read()
                while (byte != -1) {
                    buf.write(byte)
                    byte = input.read()
                }
                strFromFile = buf.toString("utf-8")
            } finally {
                input.close()
            }
            logger.a("UpdateChecker", "strFromFile=" + strFromFile!!)
            updInfo.parseFileList(strFromFile, null)
            logger.a("UpdateChecker", "updInfo.ListFileWithHash()=" + updInfo.ListFileWithHash())
            result = updInfo.ListFileWithHash().count() > 0

            val fileName = updInfo.nameVersion
            // The version has to consist of four or three dot-separated parts
            val fileName_Mass = fileName.split("\\.".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
            if (fileName_Mass.size != 4) {
                val fileName_Mass = fileName.split("\\.".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
                if (fileName_Mass.size != 3) {
                    return false
                }
            }

            if (fileName != null && !currentVersion.startsWith(fileName)) {
                result = true
            }
        } catch (e: Exception) {
            logger.b("UpdateChecker", "error", e)
            logger.a("exception: " + e.message)
            result = false
        }

        logger.a("UpdateChecker", "res=$result")
        return result
    }

}
