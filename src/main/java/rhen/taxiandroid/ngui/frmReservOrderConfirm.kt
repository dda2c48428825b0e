/*
 * onCreate takes the current order from the session and shows its time, addresses, client and
 * comment. Each button opens a child screen with startActivityForResult, and onActivityResult
 * tells the two apart by request code. A minutes result confirms the order with that many minutes;
 * a refusal result cancels it. In both cases the server response is checked, an error is shown in
 * a message window, and the screen closes.
 */
package rhen.taxiandroid.ngui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import lime.taxi.driver.id175.R
import rhen.taxiandroid.protocol.OrderRecord
import java.text.SimpleDateFormat

/**
 * The office asks the driver to confirm a reserved order (client states 13 and 131): confirmed with
 * the minutes to arrive from frmMinuteList, or refused after frmConfirmation.
 */
class frmReservOrderConfirm : BaseActivity() {
    private lateinit var orderRecord: OrderRecord
    /**
     * Request codes; the code that comes back with a result says which child screen answered.
     */
    private val requestMinutes = 1
    private val requestRefuse = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.frmreservorderconfirm)
        orderRecord = session.clientState.orderRecord
        val sdf = SimpleDateFormat("dd.MM.yyyy HH:mm")
        // The time is shown in the zone from settings, not in the device's zone.
        sdf.timeZone = prefs.offsetTimeZone
        findViewById<TextView>(R.id.tvOrder).text = "Время: " + sdf.format(orderRecord.finishOrderTime) +
                "\nОткуда: " + orderRecord.from + "\nКуда: " + orderRecord.to +
                "\nКлиент: " + orderRecord.fio + "\nКомментарий: " + orderRecord.comment
    }

    fun onClickBtnAccept(view: View) {
        // Not a pre-order, so the pre-order time is blank; the order's own arrival minutes go as
        // text.
        startActivityForResult(Intent(this, frmMinuteList::class.java)
                .putExtra(frmMinuteList.getPredvarKey(), false)
                .putExtra(frmMinuteList.getPredvarTimeKey(), "")
                .putExtra(frmMinuteList.getArrivingTimeMinutesKey(), orderRecord.arrivingTimeMinutes.toString()), requestMinutes)
    }

    fun onClickBtnCansel(view: View) {
        startActivityForResult(Intent(this, frmConfirmation::class.java)
                .putExtra("namebutton", "ОТКАЗ")
                .putExtra("text", "ВЫ УВЕРЕНЫ ?")
                .putExtra("iconid", R.drawable.close_32x8)
                .putExtra("visiblebtn", true)
                .putExtra("fineinfo", orderRecord.fineInfo), requestRefuse)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A child screen closed without RESULT_OK leaves this screen open and sends nothing.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == requestMinutes) {
            // minuteTime defaults to 0 when absent and is narrowed to a byte for the request.
            val response = session.confirmReservOrder(orderRecord, data!!.getIntExtra("minuteTime", 0).toByte())
            if (!response.isSuccessful) session.showMessageWindow(10, "Ошибка", response.message)
            finish()
        }
        if (requestCode == requestRefuse) {
            val response = session.cancelReservOrder(orderRecord)
            if (!response.isSuccessful) session.showMessageWindow(10, "Ошибка", response.message)
            finish()
        }
    }
}
