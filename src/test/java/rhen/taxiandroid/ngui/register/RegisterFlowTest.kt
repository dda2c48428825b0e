/*
 * Walks the driver registration screens against a RegisterStandIn server on port 8080, fed from a
 * temporary copy of the form data, and checks what it receives and what the screens show. Before
 * each test the data is copied, the server started, RegisterDataHolder reset, and camera and
 * storage permissions granted with a camera app registered. stop shuts the server and deletes the
 * copy. The helpers chain: firstStep, fillFirstStep, secondStep, takePhoto, then sendSecondStep,
 * which views the photo, ticks the agreement and presses Send. next waits on the main looper for
 * the wanted activity start.
 */
package rhen.taxiandroid.ngui.register

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import lime.taxi.driver.id175.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import rhen.taxiandroid.ngui.register.widget.CheckAgreeWidget
import rhen.taxiandroid.ngui.register.widget.EmailInputWidget
import rhen.taxiandroid.ngui.register.widget.InputWidget
import rhen.taxiandroid.ngui.register.widget.LoadPhotoWidget
import rhen.taxiandroid.ngui.register.widget.NumberWidget
import rhen.taxiandroid.ngui.register.widget.PassportWidget
import rhen.taxiandroid.ngui.register.widget.SelectWidget
import rhen.taxiandroid.register.RegisterDataHolder
import rhen.taxiandroid.register.result.RegisterError
import rhen.taxiandroid.register.result.RegisterStatus
import rhen.taxiandroid.register.spec.InputPassport
import rhen.taxiandroid.register.spec.Select
import stubs.RegisterStandIn
import java.io.File
import java.nio.file.Files

/** The registration path through the screens against the registration stand-in (a copy of stubs/server/data/register/form.json). */
@RunWith(RobolectricTestRunner::class)
class RegisterFlowTest {
    private lateinit var server: HttpServer
    private lateinit var standIn: RegisterStandIn
    /**
     * Each test instance gets its own temporary directory; form points at form.json inside the
     * register folder copied there.
     */
    private val data = Files.createTempDirectory("register")
    private val form = File(data.toFile(), "register/form.json")

    @Before
    fun start() {
        // The path is relative to the working directory, and tests may rewrite the copied
        // form.json without touching the repository's files.
        File("../stubs/server/data/register").copyRecursively(form.parentFile)
        // start returns the HTTP server and the object that records sent applications and holds
        // their statuses.
        RegisterStandIn.start(8080, data).let { server = it.first; standIn = it.second }
        // RegisterDataHolder keeps its data statically, so both its data and its errors are reset
        // before every test.
        RegisterDataHolder.clean()
        RegisterDataHolder.errors = listOf()
        val app = RuntimeEnvironment.getApplication()
        // FileProvider keeps the files root of the first test's app in a static cache
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Gives ACTION_IMAGE_CAPTURE a resolvable activity so the capture intent can start. No
        // camera runs; the test writes the shot itself.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "camera.Camera" } })
    }

    @After
    fun stop() {
        server.stop(0)
        data.toFile().deleteRecursively()
    }

    /**
     * Polls for up to 15 s, idling the main looper each round so posted work and network callbacks
     * reach the UI. It sleeps 20 ms between rounds and fails with the given label on timeout.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    private fun next(from: Activity, cls: Class<*>): Intent {
        var intent: Intent? = null
        // Starts of other classes are popped and dropped while waiting; only a start of cls ends
        // the wait.
        waitFor("${cls.simpleName} opened") { intent = shadowOf(from).nextStartedActivity?.takeIf { it.component?.className == cls.name }; intent != null }
        return intent!!
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(cls, intent).setup().get()

    /**
     * Returns the first child of type T in the form's view holder; when a step has two widgets of
     * one type, only the first is reachable.
     */
    private inline fun <reified T : View> Activity.widget(): T =
        findViewById<LinearLayout>(R.id.llViewHolder).let { h -> (0 until h.childCount).map { h.getChildAt(it) } }.filterIsInstance<T>().first()

    /** frmWelcome's Register: a new applicant gets step 1 of the server's form. */
    private fun firstStep(): frmRegister {
        val info = open(frmRegisterInfo::class.java)
        // A new applicant's frmRegisterInfo starts frmRegister itself, and that intent is opened
        // as step 1.
        return open(frmRegister::class.java, next(info, frmRegister::class.java))
    }

    private fun fillFirstStep(step: frmRegister, fio: String, experience: String) {
        step.widget<InputWidget>().findViewById<EditText>(R.id.edInput).setText(fio)
        step.widget<EmailInputWidget>().findViewById<EditText>(R.id.edEmail).setText("ivanov@example.ru")
        step.widget<NumberWidget>().findViewById<EditText>(R.id.edInput).setText(experience)
        // Spinner position 2 ends up in the sent form as city 2.
        step.widget<SelectWidget>().findViewById<Spinner>(R.id.spinner).setSelection(2)
    }

    private fun secondStep(step1: frmRegister): ActivityController<frmRegister> {
        step1.findViewById<Button>(R.id.btnNext).performClick()
        // The controller is returned instead of the activity so takePhoto can recreate step 2.
        return Robolectric.buildActivity(frmRegister::class.java, next(step1, frmRegister::class.java)).setup()
    }

    private fun pickCamera(step2: frmRegister) {
        step2.widget<LoadPhotoWidget>().findViewById<View>(R.id.flPhotoData).performClick()
        // Dialog item 0 is the camera choice, which is what asks for the camera permission.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
    }

    /** A photo by the camera (its shadow; a file of the test's making is the shot); the form is recreated meanwhile if asked. */
    private fun takePhoto(form: ActivityController<frmRegister>, recreated: Boolean = false): frmRegister {
        pickCamera(form.get())
        // A 64×48 JPEG is written to the path the form chose for the capture, before any result
        // arrives.
        File(form.get().currentPhotoPath).outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val capture = shadowOf(form.get()).nextStartedActivity
        // Recreation falls between the capture start and its result, so the rebuilt form must
        // still know where the photo is.
        val step2 = if (recreated) form.recreate().get() else form.get()
        // RESULT_OK carries no data; the form must read the shot from its own file.
        shadowOf(step2).receiveResult(capture, Activity.RESULT_OK, null)
        return step2
    }

    /** Step 2: a photo, viewed, the agreement ticked, then Send. */
    private fun sendSecondStep(step1: frmRegister, recreated: Boolean = false): frmRegister {
        val step2 = takePhoto(secondStep(step1), recreated)
        // Step 2 is the last, so its Next button reads Send.
        assertEquals("Отправить", step2.findViewById<Button>(R.id.btnNext).text.toString())
        step2.widget<LoadPhotoWidget>().findViewById<View>(R.id.flPhotoData).performClick()
        val viewer = open(frmRegisterPhotoViewer::class.java, next(step2, frmRegisterPhotoViewer::class.java))
        val photoView = viewer.findViewById<TouchImageView>(R.id.touchImageView)
        assertTrue(photoView.drawable != null)
        photoView.zoom(2f, 10f, 10f)
        // Zooming by 2 around (10, 10) must leave the viewer's scale at exactly 2.
        assertEquals(2f, photoView.scale)
        step2.widget<CheckAgreeWidget>().findViewById<CheckBox>(R.id.checkBox).isChecked = true
        step2.findViewById<Button>(R.id.btnNext).performClick()
        return step2
    }

    @Test
    fun applicantSendsTwoStepFormAndIsUnderReview() {
        val step2 = sendSecondStep(firstStep().also { fillFirstStep(it, "Иванов Иван", "5") })
        val info = open(frmRegisterInfo::class.java, next(step2, frmRegisterInfo::class.java))
        waitFor("status shown") { info.findViewById<TextView>(R.id.tvStatus).text.isNotEmpty() }
        assertEquals("Статус: на рассмотрении", info.findViewById<TextView>(R.id.tvStatus).text.toString())
        // Exactly one application was sent; its elements are mapped by id to data, and the license
        // photo field must be non-empty.
        val sent = standIn.sent.values.single().elements.associate { it.id to it.data }
        assertEquals("Иванов Иван", sent["fio"])
        assertEquals("2", sent["city"])
        assertTrue((sent["license"] as String).isNotEmpty())
    }

    @Test
    fun emptyRequiredFieldStopsNext() {
        // A name of one space counts as empty: Next shows the missing-field dialog, and after
        // idling no activity has started.
        val step = firstStep().also { fillFirstStep(it, " ", "5") }
        step.findViewById<Button>(R.id.btnNext).performClick()
        assertEquals("Необходимо указать: ФИО", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(step).nextStartedActivity)
    }

    @Test
    fun serverErrorIsShownOnItsField() {
        // Experience 2.5 comes back with an error on the number field. Reopened from
        // frmRegisterInfo, step 1 shows that remark and keeps the typed name.
        val step2 = sendSecondStep(firstStep().also { fillFirstStep(it, "Иванов Иван", "2.5") })
        val info = open(frmRegisterInfo::class.java, next(step2, frmRegisterInfo::class.java))
        val again = open(frmRegister::class.java, next(info, frmRegister::class.java))
        val remark = again.widget<NumberWidget>().findViewById<TextView>(R.id.tvRemark)
        assertEquals(View.VISIBLE, remark.visibility)
        assertEquals("Неверное значение", remark.text.toString())
        assertEquals("Иванов Иван", again.widget<InputWidget>().findViewById<EditText>(R.id.edInput).text.toString())
    }

    @Test
    fun photoTakenWhileTheFormWasRecreatedIsSent() {
        sendSecondStep(firstStep().also { fillFirstStep(it, "Иванов Иван", "5") }, recreated = true)
        waitFor("sent") { standIn.sent.isNotEmpty() }
        assertTrue((standIn.sent.values.single().elements.single { it.id == "license" }.data as String).isNotEmpty())
    }

    /** The camera asks for its permission first; a photo taken and cleared again leaves the required field empty. */
    @Test
    fun photoFieldAsksForCameraAndSeesAClearedPhoto() {
        val app = RuntimeEnvironment.getApplication()
        // With the camera denied, choosing it requests only CAMERA, shows up as a
        // permission-request start, and starts no capture after it.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val form = secondStep(firstStep().also { fillFirstStep(it, "Иванов Иван", "5") })
        pickCamera(form.get())
        assertEquals(Manifest.permission.CAMERA, shadowOf(form.get()).lastRequestedPermission?.requestedPermissions?.single())
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(form.get()).nextStartedActivity.action)
        assertNull(shadowOf(form.get()).nextStartedActivity)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val step2 = takePhoto(form)
        // Clearing the photo empties the required field again, so Send fails even with the
        // agreement ticked.
        step2.widget<LoadPhotoWidget>().findViewById<View>(R.id.ivClear).performClick()
        step2.widget<CheckAgreeWidget>().findViewById<CheckBox>(R.id.checkBox).isChecked = true
        step2.findViewById<Button>(R.id.btnNext).performClick()
        assertEquals("Необходимо указать: Фото водительского удостоверения", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    /** Change on a partly rejected application: answers that no longer fit the office's form show their remark too. */
    @Test
    fun changeShowsAnswersThatNoLongerFitTheForm() {
        next(sendSecondStep(firstStep().also { fillFirstStep(it, "Иванов Иван", "5") }), frmRegisterInfo::class.java)
        // The sent application, under its own key, is marked as needing correction with an error
        // on fio.
        standIn.statuses[standIn.sent.keys.single()] = RegisterStatus(RegisterStatus.STATUS_CODE_NEED_CORRECTION, 0, listOf(RegisterError("fio", "Проверьте ФИО")))
        // Removes the city option with id 2 from the form file, so the saved answer no longer
        // matches any value.
        form.writeText(form.readText().replace(""", {"id": "2", "value": "Казань"}""", ""))
        val info = open(frmRegisterInfo::class.java)
        // Waits until Change is offered and the reloaded form's single Select has only one value
        // left.
        waitFor("change offered on the new form") { info.findViewById<View>(R.id.btnChange).visibility == View.VISIBLE &&
            RegisterDataHolder.registerInterfaceDescription.screens[0].views.filterIsInstance<Select>().single().listValue.size == 1 }
        info.findViewById<Button>(R.id.btnChange).performClick()
        val again = open(frmRegister::class.java, next(info, frmRegister::class.java))
        assertEquals("Проверьте ФИО", again.widget<InputWidget>().findViewById<TextView>(R.id.tvRemark).text.toString())
        // The saved city, now missing from the list, gets the invalid-value remark although the
        // server named only fio.
        assertEquals("Неверное значение", again.widget<SelectWidget>().findViewById<TextView>(R.id.tvRemark).text.toString())
    }

    /** Passport digits keep their leading zeros and trailing spaces; an optional passport asks for its other half. */
    @Test
    fun passportKeepsWhatWasTyped() {
        val app = RuntimeEnvironment.getApplication()
        // Built straight on the application context, outside any form.
        val typed = PassportWidget(app, InputPassport("passport")).apply {
            findViewById<EditText>(R.id.edSeries).setText("0123 ")
            findViewById<EditText>(R.id.edNumber).setText("012345")
        }
        // An empty message means the passport is valid.
        assertEquals("", typed.validationMessage())
        // Read back into a new widget through getData and setData, the series shows as 0123 and
        // the number keeps its leading zero.
        val shown = PassportWidget(app, InputPassport("passport")).apply { setData(typed.getData()) }
        assertEquals("0123", shown.findViewById<EditText>(R.id.edSeries).text.toString())
        assertEquals("012345", shown.findViewById<EditText>(R.id.edNumber).text.toString())
        typed.findViewById<EditText>(R.id.edNumber).setText("")
        // With the number cleared, the message names the missing number followed by a comma and a
        // space.
        assertEquals("Номер паспорта, ", typed.validationMessage())
    }
}
