/*
 * Displays a read-only card for the order that the session holds as its history order. onCreate
 * applies the theme colours, fills the text fields, and starts a one-second timer task with that
 * record, which onDestroy cancels. Back and Home key presses are consumed, so the cancel button is
 * the way to leave the screen. formatElapsed turns a millisecond difference into a signed label of
 * minutes and seconds.
 */
package rhen.taxiandroid.ngui

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import java.sql.Time
import java.util.Timer
import lime.taxi.driver.id175.R
import rhen.taxiandroid.protocol.OrderRecord

class frmOrderHistory : BaseActivity() {
    private var refreshTimer: Timer? = null
    lateinit var time: Time


    private fun applyStatusColors() {
        var color = resources.getColor(R.color.Green)
        if (!prefs.isDayTheme) {
            color = resources.getColor(R.color.Green_dark)
            findViewById<LinearLayout>(ViewIds.llData).setBackgroundColor(resources.getColor(R.color.Black))
        }
        findViewById<TextView>(ViewIds.tvClient).setBackgroundColor(color)
        findViewById<TextView>(ViewIds.tvComments).setBackgroundColor(color)
        findViewById<TextView>(ViewIds.tvTo).setBackgroundColor(color)
    }

    fun onClickBtnCansel(view: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.frmorderhistory)
        time = Time(0)
        applyStatusColors()
        val orderRecord = session.historyOrder
        bindRecord(orderRecord)
        refreshTimer = Timer()
        refreshTimer?.schedule(OrderHistoryTimerTask(this, orderRecord), 0, 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        refreshTimer?.cancel()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    private fun bindRecord(orderRecord: OrderRecord) {
        var tv = findViewById<TextView>(ViewIds.tvComments)
        // Each value is appended to the text the layout already holds, so that text acts as the
        // field's label; binding the record twice would show the values twice.
        tv.text = tv.text.toString() + orderRecord.comment
        tv = findViewById(ViewIds.tvFrom)
        tv.text = tv.text.toString() + orderRecord.from
        tv = findViewById(ViewIds.tvTo)
        tv.text = tv.text.toString() + orderRecord.to
        tv = findViewById(ViewIds.tvCategory)
        tv.text = tv.text.toString() + orderRecord.phoneCat
        tv = findViewById(ViewIds.tvClient)
        tv.text = tv.text.toString() + orderRecord.fio
        tv = findViewById(ViewIds.tvStatus)
        tv.text = tv.text.toString() + orderRecord.statusComplete
        tv = findViewById(ViewIds.tvRating)
        // Rating views are hidden on this screen.
        tv.visibility = View.GONE
        findViewById<ImageView>(ViewIds.imgRating2).visibility = View.GONE
        findViewById<TextView>(ViewIds.tvRatingCnt).visibility = View.GONE
    }

    fun formatElapsed(elapsedMillis: Long): String {
        val minutes = (elapsedMillis / 60000).toInt()
        // Integer division truncates toward zero, so both parts carry the sign of the input:
        // 125000 gives 2 and 5, while -125000 gives -2 and -5.
        val seconds = ((elapsedMillis - 60000 * minutes) / 1000).toInt()
        // At 3600000 ms or more in either direction, minutes reach 60 and a fixed "more than an
        // hour passed" text is returned.
        if (Math.abs(minutes) >= 60) {
            return "Прошло больше часа"
        }

        var minutesStr = Math.abs(minutes).toString()
        var secondsStr = Math.abs(seconds).toString()
        if (minutesStr.length == 1) {
            minutesStr = "0$minutesStr"
        }
        if (secondsStr.length == 1) {
            secondsStr = "0$secondsStr"
        }
        // Digits come from absolute values padded to two places, so the sign is added once here:
        // 125000 yields 02:05 and -125000 yields -02:05.
        if (elapsedMillis >= 0) {
            return "$minutesStr:$secondsStr сек."
        }
        return "-$minutesStr:$secondsStr сек."
    }
}
