/*
 * Drives the message, menu, history, web page and photo inspection screens of a driver logged in
 * as call sign 123 against the DispatchServer that ScreenRig starts. Each test checks its result
 * in the packets the server received, in what the screens show, or in the Session's state. setUp
 * builds a fresh rig and Session for every test, and tearDown destroys the service and stops the
 * server, so nothing carries from one test to the next. The private helpers act for the driver:
 * they tap grid rows and hand activity results back to screens by hand.
 */
package rhen.taxiandroid.ngui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.hardware.Camera
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.RadioGroup
import com.yandex.metrica.YandexMetrica
import lime.taxi.driver.id175.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import rhen.taxiandroid.comm.Session
import rhen.taxiandroid.protocol.PacketFinishOsmotrRequest
import rhen.taxiandroid.protocol.PacketFirstOsmotrRequest
import rhen.taxiandroid.protocol.PacketMessageToServer
import rhen.taxiandroid.protocol.TripInfo
import rhen.taxiandroid.StartApp
import rhen.taxiandroid.system.MainMenuRec
import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.util.Date
import java.util.Vector

/** Main menu, messages, history, web pages and the photo inspection (issue 11) against the dispatch stand-in. */
@RunWith(RobolectricTestRunner::class)
class MenuMessagesTest {
    /**
     * Rebuilt before every test; it owns the server and the Session service that tearDown shuts
     * down.
     */
    private lateinit var r: ScreenRig
    private lateinit var session: Session

    @Before
    fun setUp() {
        r = ScreenRig()
        // loggedIn returns only after the Session reports a login and a non-empty stand list, so
        // every test begins with a working session.
        session = r.loggedIn(123, "123456")
    }

    @After
    fun tearDown() = r.stop()

    /**
     * True once any message packet from call sign 123 carries exactly this text; it is polled
     * through waitFor because the send completes asynchronously.
     */
    private fun sent(text: String) = r.server.received(123).any { it is PacketMessageToServer && it.message == text }

    /** Taps the button of a frmMessageList row. */
    private fun tapTemplate(list: frmMessageList, caption: String) {
        val grid = list.findViewById<GridView>(R.id.gridViewList)
        // Picks the first row whose adapter item equals the caption; first throws if no row
        // matches, which fails the test.
        val row = (0 until grid.adapter.count).first { grid.adapter.getItem(it) == caption }
        // The row's view is built through the adapter and clicked, which does not depend on the
        // grid's own child views.
        grid.adapter.getView(row, null, grid).performClick()
    }

    /** Answers OK to the frmConfirmation that the screen opened for a result. */
    private fun confirm(screen: Activity, data: Intent? = null) {
        // r.started waits for the frmConfirmation start and skips any earlier starts;
        // receiveResult then delivers RESULT_OK and the data to the screen's onActivityResult, as
        // if the driver had confirmed.
        shadowOf(screen).receiveResult(r.started(frmConfirmation::class.java), Activity.RESULT_OK, data)
    }

    /** Taps the menu grid's button for a MainMenuRec id. */
    private fun menuItem(menu: frmMainMenu, id: Int) {
        // Each cell holds two buttons, btn1 and btn2, and each button is tagged with its
        // MainMenuRec. The flatMap gathers both buttons of every cell and clicks the first one
        // whose tag id matches, so an item is found in either column.
        val grid = menu.findViewById<GridView>(R.id.gridViewList)
        (0 until grid.adapter.count).map { grid.adapter.getView(it, null, grid) }
            .flatMap { listOf(it.findViewById<Button>(R.id.btn1), it.findViewById<Button>(R.id.btn2)) }
            .first { (it.tag as? MainMenuRec)?.id == id }.performClick()
    }

    @Test
    fun cannedMessageReachesServerAndShowsInHistory() {
        val list = r.open(frmMessageList::class.java)
        // The template tap opens a confirmation, and the message goes out only after confirm.
        // waitFor then polls until the server has the text.
        tapTemplate(list, "Клиент не выходит")
        confirm(list)
        r.waitFor("message sent") { sent("Клиент не выходит") }
        val history = r.open(frmMessageHistory::class.java)
        // The history fills asynchronously, so the adapter may still be null; the safe call keeps
        // the condition false until it exists and holds exactly one record.
        r.waitFor("history") { history.findViewById<GridView>(R.id.gridViewList).adapter?.count == 1 }
        val item = history.findViewById<GridView>(R.id.gridViewList).adapter.getItem(0) as rhen.taxiandroid.protocol.MessageRecord
        assertEquals("Клиент не выходит", item.body)
    }

    @Test
    fun freeTextGoesToOffice() {
        val list = r.open(frmMessageList::class.java)
        tapTemplate(list, "Другое")
        // The free-text template starts frmInputText for a result instead of sending at once.
        val inputIntent = r.started(frmInputText::class.java)
        val input = r.open(frmInputText::class.java, inputIntent)
        input.findViewById<EditText>(R.id.edMessageText).setText("Еду на заправку")
        input.onClickBtnSend(View(input))
        // Robolectric does not pass results between separately built activities, so the input
        // screen's result code and intent are relayed to the list by hand.
        shadowOf(list).receiveResult(inputIntent, shadowOf(input).resultCode, shadowOf(input).resultIntent)
        confirm(list)
        r.waitFor("free text sent") { sent("Еду на заправку") }
    }

    @Test
    fun orderHistoryListsFinishedOrderAndOpensIt() {
        val order = session.getAllFreeOrders().first { it.idx == 101 }
        // The order is taken and finished straight through the Session, so the history has exactly
        // one finished order, idx 101, to list.
        assertTrue(session.takeFreeOrder(order, 5)!!.isSuccessful)
        assertTrue(session.sendTripFinished(TripInfo(BigDecimal("350"), 2.0, 2.0, 0, 600000, Date(), Date(), 101, 0, Vector(),
            BigDecimal.ZERO, BigDecimal.ZERO, "Город", 1, 0, 0, BigDecimal.ZERO, "trip-101", emptyList())))
        val history = r.open(frmHistory::class.java)
        // The history button starts frmFreeOrderList; r.started picks up that intent, so the list
        // opens with the extras the button set.
        history.onClickBtnHistoryOrder(View(history))
        val list = r.open(frmFreeOrderList::class.java, r.started(frmFreeOrderList::class.java))
        val grid = list.findViewById<GridView>(R.id.gridViewList)
        r.waitFor("order history") { grid.adapter?.count == 1 }
        // Tapping row 0 starts frmOrderHistory for the finished order, and its texts must contain
        // that order's pickup address from the server data.
        grid.performItemClick(View(list), 0, 0)
        val shown = r.open(frmOrderHistory::class.java, r.started(frmOrderHistory::class.java))
        assertTrue(StartApp.screenTexts(shown.window.decorView).toString().contains("Вокзальная пл., 1"))
    }

    @Test
    fun districtChosenInMenuIsKeptAndReported() {
        val menu = r.open(frmMainMenu::class.java)
        menuItem(menu, MainMenuRec.MENUREC_CURRENT_DISTRICT)
        // The district chooser is a dialog, so its radio group is read from the latest dialog
        // shown, not from the menu.
        val group = ShadowDialog.getLatestDialog().findViewById<RadioGroup>(R.id.radio_group)
        (0 until group.childCount).map { group.getChildAt(it) }.first { (it as Button).text == "Север" }.performClick()
        // Picking that option must set the Session district to idx 2, record the district change
        // event and close the menu.
        assertEquals(2, session.getDistrict().idx)
        assertTrue(YandexMetrica.events.toString(), "Change District" in YandexMetrica.events)
        assertTrue(menu.isFinishing)
    }

    @Test
    fun exitStopsSession() {
        val menu = r.open(frmMainMenu::class.java)
        menuItem(menu, MainMenuRec.MENUREC_EXIT)
        confirm(menu)
        // nextStoppedService takes the oldest stopService intent that Robolectric recorded.
        assertEquals(Session::class.java.name, shadowOf(r.app).nextStoppedService?.component?.className)
        assertTrue(menu.isFinishing)
    }

    @Test
    fun exitLeavesNoScreenOfSession() {
        val list = r.open(frmStoyanList::class.java)
        val menu = r.open(frmMainMenu::class.java)
        menuItem(menu, MainMenuRec.MENUREC_EXIT)
        confirm(menu)
        // sessionStopped destroys the service. If the frmTemp intent carries NEW_TASK and
        // CLEAR_TASK, it also destroys every screen the rig opened. A frmTemp opened with that
        // intent must finish at once, and both earlier screens must be destroyed.
        assertTrue(r.open(frmTemp::class.java, r.sessionStopped()).isFinishing)
        assertTrue(list.isDestroyed && menu.isDestroyed)
    }

    @Test
    fun newsPageOpensWithItsPath() {
        // With showtype 1 the screen loads a fixed path on the configured server host; with
        // showtype 7 it loads the webpath extra as given.
        val news = r.open(frmNews::class.java, Intent(r.app, frmNews::class.java).putExtra("showtype", 1))
        assertEquals("http://127.0.0.1:8080/autocabinet/newtp", shadowOf(news.findViewById<WebView>(R.id.webNews)).lastLoadedUrl)
        val page = r.open(frmNews::class.java, Intent(r.app, frmNews::class.java).putExtra("showtype", 7).putExtra("webpath", "http://127.0.0.1:8080/x"))
        assertEquals("http://127.0.0.1:8080/x", shadowOf(page.findViewById<WebView>(R.id.webNews)).lastLoadedUrl)
    }

    @Test
    fun newsOutlivesBackStepsAndScriptWindowWithoutLink() {
        val news = r.open(frmNews::class.java)
        val web = news.findViewById<WebView>(R.id.webNews)
        // Because the WebView reports history, the back key and the two back-button taps that
        // follow must not close the screen.
        shadowOf(web).setCanGoBack(true) // the host's WebView history
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://127.0.0.1:8080/autocabinet/newtp") // a link
        news.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        news.onClickBtnGoBack(web)
        news.onClickBtnGoBack(web)
        // An empty Message carries no link target, so onCreateWindow must return false and open no
        // window.
        assertFalse(shadowOf(web).webChromeClient.onCreateWindow(web, false, false, Message())) // no link under the touch
        assertFalse(news.isFinishing)
    }

    @Test
    fun photoInspectionOfTwoPhotosReachesServerWhole() {
        // The server data gives two photo hints, so the loop below fills slots 0 and 1.
        assertEquals(2, session.requestPhotoOsmotrInfo()!!.photoHintList.size)
        val photo = r.open(frmPhotoOsmotr::class.java)
        val grid = photo.findViewById<GridView>(R.id.gridView)
        for (i in 0..1) {
            grid.performItemClick(View(photo), i, 0) // empty slot: camera preview
            val shot = ByteArrayOutputStream() // the shot: a photo of our own making
            // A blank 640x480 bitmap, compressed to JPEG at quality 70, is the picture handed to
            // the camera callback.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 70, shot)
            // onPictureTaken is called directly with the JPEG bytes; the shot button that follows
            // keeps the picture in its slot.
            photo.onPictureTaken(shot.toByteArray(), Camera.open())
            photo.onClickBtnShot(View(photo)) // keep it
        }
        // With every slot filled, the same button sends the whole inspection.
        photo.onClickBtnShot(View(photo)) // send
        r.waitFor("inspection finished") { photo.isFinishing }
        val finish = r.server.received(123).filterIsInstance<PacketFinishOsmotrRequest>().single()
        // lenPhoto in the finish request must equal the summed byte length of all the photos the
        // Session holds.
        assertEquals(finish.lenPhoto, session.photoList.sumOf { it.size })
    }

    @Test
    fun photosTappedSendTwiceAreSentOnce() {
        session.requestPhotoOsmotrInfo()
        val shot = ByteArrayOutputStream().also { Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 70, it) }
        // Two photos already in the Session's photoList fill both hint slots, so the screen opens
        // ready to send.
        repeat(2) { session.photoList.add(shot.toByteArray()) } // both photos kept from an earlier try
        val photo = r.open(frmPhotoOsmotr::class.java)
        photo.onClickBtnShot(View(photo)) // send
        // A second tap while sending must not start another upload: exactly one first-inspection
        // request may reach the server.
        photo.onClickBtnShot(View(photo)) // tapped again while sending
        r.waitFor("inspection finished") { photo.isFinishing }
        assertEquals(1, r.server.received(123).count { it is PacketFirstOsmotrRequest })
    }
}
