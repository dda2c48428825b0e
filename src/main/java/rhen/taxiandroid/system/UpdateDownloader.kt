/*
 * Downloads every file listed in the shared version storage into the app's files directory. It
 * reports cumulative progress in kilobytes to the owning task, and marks each entry valid only
 * when the file's MD5 matches the listed hash. downloadFiles walks the list and stops once the
 * storage's update state is no longer 2 or the aborted flag is set; download wraps it and returns
 * whether a different version name was found. A failure on one file only marks that entry invalid,
 * but an exception in the loop ends the run with no update available.
 */
package rhen.taxiandroid.system

import app.version.AppVersion
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import rhen.taxiandroid.system.task.ProgressAsyncTask

class UpdateDownloader(private val prefs: TaxiSettings, private val task: ProgressAsyncTask) {
    
    private var aborted: Boolean = false
    private var downloadedBytes: Long = 0
    private var updateAvailable: Boolean = false

    private val logger: Logger = LoggerFactory.getLogger(UpdateDownloader::class.java)
    private val currentVersion: String = AppVersion.getFullVersion()

    /**
     * Compares canonical paths with a trailing separator, so names that climb out with .. or
     * resolve to a sibling directory such as files2 are rejected.
     */
    private fun isInsideFilesDir(file: File): Boolean {
        val basePath = File(prefs.filesDir, "").canonicalPath
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return file.canonicalPath.startsWith(prefix)
    }

    /**
     * startOffset is the byte count of the earlier files, so progress keeps counting across files:
     * after a 3000-byte file, 1500 bytes into the next one reports 4500 / 1024 = 4.
     */
    private fun downloadFile(entry: UpdateFileList.FileEntry, totalBytes: Long, startOffset: Long): Boolean {
        try {
            val targetFile = File(prefs.filesDir, entry.fileName!!)
            if (!isInsideFilesDir(targetFile)) {
                return false
            }
            val url = URI.create(prefs.httpBaseUrl + entry.fileName!!).toASCIIString()
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connect()
            if (aborted) {
                throw Exception("Обновление было прервано")
            }
            val inputStream = conn.inputStream
            try {
                targetFile.parentFile.mkdirs()
                // Checked again after connecting, so a cancel that arrives during the connect step
                // returns before FileOutputStream creates or truncates the target file.
                if (aborted || task.isCancelled) {
                    return false
                }
                val outputStream = FileOutputStream(targetFile)
                try {
                    val buffer = ByteArray(1024)
                    var n = inputStream.read(buffer)
                    downloadedBytes = startOffset
                    // A cancel here ends the copy early, and the hash check below still runs on
                    // the partial file.
                    while (n != -1 && !aborted && !task.isCancelled) {
                        outputStream.write(buffer, 0, n)
                        downloadedBytes += n.toLong()
                        if (!aborted && !task.isCancelled) {
                            task.reportProgress(downloadedBytes / 1024)
                        }
                        n = inputStream.read(buffer)
                    }
                } finally {
                    outputStream.close()
                    // On API levels below N, the finished file is made readable by all users.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                        targetFile.setReadable(true, false)
                    }
                }
            } finally {
                inputStream.close()
            }
            // A failed hash check is not logged, the file is just reported as invalid
            try {
                val actualHash = UpdateFileList.Md5Hasher.computeMd5(targetFile.path) ?: return false
                // Both hashes are upper-cased, so hex case in the list does not matter; a null
                // result from the hasher counts as invalid.
                val expectedHash = entry.hash!!.toUpperCase()
                return actualHash.toUpperCase() == expectedHash
            } catch (e: Exception) {
                return false
            }
        } catch (e: Exception) {
            logger.error("", e)
            return false
        }
    }

    fun download(): Boolean {
        if (aborted) {
            return false
        }
        downloadFiles()
        return if (aborted) {
            false
        } else updateAvailable
    }

    fun downloadFiles() {
        try {
            if (aborted) {
                throw Exception("Обновление было прервано")
            }
            var size: Long = 0
            val numFiles = prefs.versionStorage.getFiles().size
            var i = 0
            // Each entry is fetched by index, and the state check runs before every file, so
            // moving the update state away from 2 stops the run before the next download starts.
            while (i < numFiles) {
                val entry = prefs.versionStorage.getFiles().elementAt(i)
                if (aborted || prefs.versionStorage.getUpdateState() != 2) {
                    throw Exception("Обновление было прервано")
                }
                // The return value only sets entry.valid; it does not stop the loop or change
                // updateAvailable.
                entry.valid = downloadFile(entry, prefs.versionStorage.getTotalSize().toLong(), size)
                size += entry.size.toLong()
                i++
            }
            updateAvailable = false
            // Availability depends on the version name differing from the running build and on the
            // state still being 2, not on whether the files passed their hash checks.
            if (!currentVersion.startsWith(prefs.versionStorage.getNameVersion())
                    && prefs.versionStorage.getNameVersion() != null
                    && !aborted
                    && prefs.versionStorage.getUpdateState() == 2) {
                updateAvailable = true
            }
        } catch (e: Exception) {
            updateAvailable = false
            e.printStackTrace()
        }
    }

    companion object
}
