/*
 * Runs VersionCheckTask and then UpdateTask against an HttpStandIn server on the update port,
 * which serves files from a temporary folder. The version list has a version line, then one line
 * per file giving its path, MD5 hex and size. The check stores the list in prefs.versionStorage.
 * The update then downloads each listed file into prefs.filesDir and marks it valid only when its
 * MD5 matches. Each task runs through execute() and get() with a 20 s limit, so a hang fails the
 * test instead of blocking it.
 */
package rhen.taxiandroid.system

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rhen.taxiandroid.system.task.UpdateTask
import rhen.taxiandroid.system.task.VersionCheckTask
import stubs.HttpStandIn

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private lateinit var data: File
    private lateinit var server: HttpServer
    private lateinit var prefs: TaxiSettings

    /**
     * Lower-case hex of the MD5 digest, the form the version list uses.
     */
    private fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    /**
     * Files are served from the taxiandroid folder under the server's root, where the tasks
     * request them.
     */
    private fun serve(name: String, text: String) = File(data, "taxiandroid/$name").apply { parentFile!!.mkdirs() }.writeText(text)

    @Before
    fun setUp() {
        // A new folder and server are started for every test and stopped after it, so no served
        // file carries over.
        data = tmp.newFolder()
        server = HttpStandIn.start(8080, data.toPath()) // the update port the app's resources name
        prefs = TaxiSettings(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() = server.stop(0)

    @Test
    fun listReadFilesDownloadedAndAWrongMd5Refused() {
        serve("sounds/beep.wav", "beep")
        serve("sounds/err.wav", "err")
        // err.wav is listed with the MD5 of "other", so its downloaded content will not match.
        // ../evil.txt points above the files folder.
        serve("taxiandroid.ver", "4.3.121.0\nsounds/beep.wav ${md5("beep")} 4\nsounds/err.wav ${md5("other")} 3\n../evil.txt ${md5("x")} 1\n")

        assertTrue(VersionCheckTask(prefs).execute().get(20, TimeUnit.SECONDS))
        val list = prefs.versionStorage
        assertEquals("4.3.121.0", list.getNameVersion())
        // A name that leaves the files folder is not listed.
        assertEquals(listOf("sounds/beep.wav", "sounds/err.wav"), list.getFiles().map { it.fileName })
        // 7 is the sum of the listed sizes 4 and 3; the dropped entry's 1 is not counted.
        assertEquals(7, list.getTotalSize())
        // getUpdateState() also gives 3 after the missing-list check below, so this value alone
        // does not tell the two outcomes apart.
        assertEquals(3, list.getUpdateState())

        assertTrue(UpdateTask(prefs).execute().get(20, TimeUnit.SECONDS))
        assertEquals("beep", File(prefs.filesDir, "sounds/beep.wav").readText())
        assertTrue(list.getFiles()[0].valid)
        // err.wav fails the MD5 check and stays not valid, yet the task above still returned true.
        assertFalse(list.getFiles()[1].valid)
    }

    @Test
    fun noUpdateWhenTheListIsMissing() {
        // Nothing is served, so fetching the list fails and the check returns false.
        assertFalse(VersionCheckTask(prefs).execute().get(20, TimeUnit.SECONDS))
        assertEquals(3, prefs.versionStorage.getUpdateState())
    }
}
