/*
 * Decides whether an update exists by downloading a version descriptor from the configured HTTP
 * base URL and passing it to the shared version storage to parse. The answer is true when the
 * storage then lists any files, or names a version that the running build's full version does not
 * start with; any exception gives false.
 */
package rhen.taxiandroid.system

import app.version.AppVersion
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.net.URL

class UpdateChecker(private val prefs: TaxiSettings) {

    private val logger: Logger = LoggerFactory.getLogger(UpdateChecker::class.java)
    private val currentVersion: String = AppVersion.getFullVersion()

    fun checkForUpdate(): Boolean {
        val updInfo = prefs.versionStorage
        var result = false
        try {
            val url = prefs.httpBaseUrl + "taxiandroid.ver"
            val urlConnection = URL(url).openConnection()
            logger.debug("UpdateChecker$url")
            logger.debug("0 ")
            urlConnection.connect()
            val input = BufferedInputStream(urlConnection.getInputStream())
            var strFromFile: String? = null
            try {
                val buf = ByteArrayOutputStream()
                // Reads the whole response body into memory one byte at a time, then decodes it as
                // UTF-8.
                var byte = input.read()
                while (byte != -1) {
                    buf.write(byte)
                    byte = input.read()
                }
                strFromFile = buf.toString("utf-8")
            } finally {
                input.close()
            }
            logger.debug("UpdateChecker {}", "strFromFile=" + strFromFile!!)
            // UpdateDownloader later reads the same versionStorage object.
            updInfo.checkUpdate(strFromFile, null)
            logger.debug("UpdateChecker {}", "updInfo.getFiles()=" + updInfo.getFiles())
            result = updInfo.getFiles().count() > 0

            val fileName = updInfo.getNameVersion()
            // The version has to consist of four or three dot-separated parts
            val fileName_Mass = fileName.split("\\.".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
            if (fileName_Mass.size != 4) {
                if (fileName_Mass.size != 3) {
                    return false
                }
            }

            // With a current version of 2.1.5.1234 and a name of 2.1.5 the prefix matches, so the
            // result keeps the value set by the file count.
            if (fileName != null && !currentVersion.startsWith(fileName)) {
                result = true
            }
        } catch (e: Exception) {
            logger.error("UpdateChecker {}", "error", e)
            logger.debug("exception: " + e.message)
            result = false
        }

        logger.debug("UpdateChecker {}", "res=$result")
        return result
    }

}
