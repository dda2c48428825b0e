/*
 * Compares a text manifest against the files under a base path. The manifest's first line names a
 * version, and each other line holds a file name, an MD5 hash and a size. checkUpdate hashes each
 * local file with Md5Hasher, keeps only the entries whose hash differs and sums their sizes.
 * Callers read the results through getFiles, getTotalSize and getNameVersion, while updateState is
 * only stored and returned.
 */
package rhen.taxiandroid.system

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.security.MessageDigest
import java.util.Formatter
import java.util.Vector

class UpdateFileList(private val basePath: String) {
    /**
     * Describes one manifest line; checkUpdate always leaves valid false.
     */
    inner class FileEntry {
        var fileName: String? = null
        var hash: String? = null
        var size = 0
        var valid = false
    }

    object Md5Hasher {
        /**
         * Reads the whole file into a buffer sized by File.length. A missing file has length 0 and
         * its FileNotFoundException is swallowed, so it hashes as empty input.
         */
        fun computeMd5(fileName: String): String {
            val instance = MessageDigest.getInstance("MD5")
            val file = File(fileName)
            val bytes = ByteArray(file.length().toInt())
            try {
                val fileInputStream = FileInputStream(file)
                fileInputStream.read(bytes)
                fileInputStream.close()
            } catch (e: FileNotFoundException) {
            }
            instance.update(bytes)
            return toHex(instance.digest())
        }

        private fun toHex(bytes: ByteArray): String {
            val formatter = Formatter()
            for (b in bytes) {
                formatter.format("%02x", java.lang.Byte.valueOf(b))
            }
            return formatter.toString()
        }
    }

    private val files = Vector<FileEntry>()
    private var nameVersion = ""
    private var updateState = -1
    private var totalSize = 0

    fun getFiles(): Vector<FileEntry> {
        return files;
    }

    fun getNameVersion(): String {
        return nameVersion.trim { it <= ' ' }.replace("\r", "").replace("\n", "")
    }

    fun getTotalSize(): Int {
        return totalSize;
    }

    fun getUpdateState(): Int {
        return updateState;
    }

    fun setUpdateState(updateState: Int) {
        this.updateState = updateState;
    }

    /**
     * Strips characters at or below the space character from both ends, then removes every CR, LF
     * and space. For example, two spaces, then v 1.2, then CR LF becomes v1.2.
     */
    fun setNameVersion(nameVersion: String) {
        var isSpace: Boolean

        var end = nameVersion.length - 1
        var start = 0
        var startFound = false
        while (start <= end) {
            isSpace = nameVersion[if (!startFound) start else end].compareTo(' ') <= 0
            if (!startFound) {
                if (isSpace) {
                    start++
                } else {
                    startFound = true
                }
            } else if (!isSpace) {
                break
            } else {
                end--
            }
        }
        this.nameVersion =
            nameVersion.subSequence(start, end + 1)
                .toString().replace("\r".toRegex(), "").replace("\n".toRegex(), "")
                .replace(" ".toRegex(), "");
    }


    fun checkUpdate(fileList: String, strToDelete: String?) {
        try {
            files.clear()
            var ss = fileList.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if ("1" == "1") {
                // Every line containing lowercase .apk is removed before the version line is
                // chosen, so ss[0] is the first remaining line.
                ss = ExcludeApkNames(ss)
            }
            // A non-null strToDelete replaces the manifest's version line as the name. An empty
            // manifest makes ss[0] throw, and that exception reaches the caller.
            if (strToDelete != null) {
                setNameVersion(strToDelete)
            } else {
                setNameVersion(ss[0])
            }

            totalSize = 0
            // Index 0 is skipped even when strToDelete supplies the name.
            for (i in 1 until ss.size) {
                val tmp = ss[i].split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (tmp.size == 3) {
                    if (strToDelete != null) {
                        val upName = tmp[0].uppercase()
                        // Uppercasing catches names such as APP.APK, which the lowercase filter
                        // above keeps.
                        if (upName.endsWith(".APK")) {
                            continue
                        }
                    }
                    val newFile = FileEntry()
                    newFile.fileName = tmp[0].replace("\r".toRegex(), "").replace(" ".toRegex(), "")
                    // Entries with a .. path segment are skipped before any hashing.
                    if (!isWithinBase(newFile.fileName ?: "")) {
                        continue
                    }
                    newFile.hash = tmp[1].replace("\r".toRegex(), "").replace(" ".toRegex(), "")
                    newFile.valid = false
                    newFile.size = try {
                        tmp[2]
                            .replace("\r".toRegex(), "")
                            .replace(" ".toRegex(), "")
                            .toInt()
                    } catch (e: Exception) {
                        0
                    }
                    // A hashing failure gives an empty hash, which differs from any non-empty
                    // manifest hash, so the file is treated as changed.
                    var fileMd5 = try {
                        val str = newFile.fileName ?: throw NullPointerException()
                        Md5Hasher.computeMd5("$basePath$str")
                    } catch (e: Exception) {
                        "";
                    }

                    fileMd5 = fileMd5.uppercase();
                    val newFileHash = newFile.hash ?: throw NullPointerException()
                    // Hashes are compared case-insensitively. Each mismatch adds the entry and its
                    // size, so two changed files of 100 and 250 bytes give a totalSize of 350.
                    if (fileMd5 != newFileHash.uppercase()) {
                        totalSize += newFile.size
                        files.add(newFile)
                    }
                }
            }
        } catch (e: Exception) {
            throw e
        }
    }

    private fun isWithinBase(fileName: String): Boolean {
        return fileName.split('/', '\\').none { it == ".." }
    }

    private fun ExcludeApkNames(ss: Array<String>): Array<String> {
        return ss.filter { s -> !s.contains(".apk") }.toTypedArray()
    }
}
