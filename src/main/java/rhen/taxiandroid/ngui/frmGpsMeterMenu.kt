/*
 * Shows an action menu for the current order: cancel it after a confirmation screen, report
 * lateness, switch automatic meet orders on or off, or open the message list. onCreate sets each
 * button's visibility, text and enabled state from prefs, the GPS meter state and the order
 * record, then starts a one-second timer. That timer runs GpsMeterMenuTimerTask with this
 * activity, and onDestroy cancels it. The order is cancelled in onActivityResult only after
 * frmConfirmation returns RESULT_OK for the shared requestCode.
 */
package rhen.taxiandroid.ngui

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.Toast
import app.gps.meter.GpsMeter
import java.util.Timer
import java.util.TimerTask
import lime.taxi.driver.id175.R
import rhen.taxiandroid.comm.CommException
import rhen.taxiandroid.protocol.OrderRecord

class frmGpsMeterMenu : BaseActivity() {
    private var timer: Timer? = null
    /**
     * Read once when the instance is constructed, so if session.clientState.orderRecord is later
     * replaced by another object this field still holds the old one.
     */
    private val orderRecord: OrderRecord = session.clientState.orderRecord

    private fun startTimer() {
        val timerTask: TimerTask = GpsMeterMenuTimerTask(this)
        timer = Timer()
        // Delay 0 and period 1000 run the task immediately and then about once per second on the
        // Timer's own background thread, not the UI thread.
        timer!!.schedule(timerTask, 0, 1000)
    }

    override fun onActivityResult(reqCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(reqCode, resultCode, data)
        // The order is cancelled only when the user confirms in frmConfirmation, not when the
        // dialog is dismissed.
        if (resultCode == RESULT_OK && reqCode == requestCode) {
            session.cancelOrder()
            finish()
        }
    }

    fun onClickBtnBack(view: View) {
        finish()
    }

    fun onClickBtnCancelOrder(view: View) {
        val intent = Intent(this, frmConfirmation::class.java)
            .putExtra("namebutton", "СНЯТЬ ЗАКАЗ")
            .putExtra("text", "ВЫ УВЕРЕНЫ ?")
            .putExtra("iconid", R.drawable.stop_24x8)
            .putExtra("visiblebtn", true)
        // The same requestCode is matched in onActivityResult, so only this launch can trigger
        // cancelOrder.
        startActivityForResult(intent, requestCode)
    }

    fun onClickBtnLate(view: View) {
        session.reportLate()
        finish()
    }

    fun onClickBtnMeetOrder(view: View) {
        try {
            // The server is told the inverted value first, and the pref is flipped only if the
            // send succeeds. For example, false sends true, stores true and shows the "on" toast.
            // A CommException leaves the pref unchanged; either way the menu closes.
            session.sendMeetOrderState(!prefs.isMeetOrderForAuto)
            prefs.isMeetOrderForAuto = !prefs.isMeetOrderForAuto
            var str = ""
            if (prefs.isMeetOrderForAuto) {
                str = "ВКЛЮЧЕН"
            } else {
                str = "ВЫКЛЮЧЕН"
            }
            val toast = Toast.makeText(this, "Прием встречных заказов $str", Toast.LENGTH_LONG)
            toast.show()
        } catch (e: CommException) {
            session.showMessage("Ошибка", "Произошла ошибка при отправке данных")
            e.printStackTrace()
        }
        finish()
    }

    fun onClickBtnMessage(view: View) {
        val intent = Intent(baseContext, frmMessageList::class.java)
        startActivity(intent)
        finish()
    }

    override fun onCreate(bundle: Bundle?) {
        var drawable: Drawable? = null
        super.onCreate(bundle)
        // FEATURE_NO_TITLE must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.frmgpsmetermenu)
        val btnMeetOrder: Button? = findViewById(ViewIds.btnMeetOrder)
        // The button is hidden but keeps its layout space when meet orders are unavailable. When
        // shown, its icon and text offer the opposite of the current setting.
        if (prefs.isMeetOrderAvailable) {
            btnMeetOrder!!.setVisibility(View.VISIBLE)
            if (prefs.isMeetOrderForAuto) {
                drawable = btnMeetOrder.getResources().getDrawable(R.drawable.people_meet_blocked)
                btnMeetOrder.setText("Выключить назначение встречных заказов")
            } else {
                drawable = btnMeetOrder.getResources().getDrawable(R.drawable.people_meet)
                btnMeetOrder.setText("Включить назначение встречных заказов")
            }
            btnMeetOrder.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
        } else {
            btnMeetOrder!!.setVisibility(View.INVISIBLE)
        }
        val btnCancelOrder: Button? = findViewById(ViewIds.btnCancelOrder)
        // The cancel button always starts disabled here; nothing in this class enables it.
        btnCancelOrder!!.setEnabled(false)
        val btnLate: Button? = findViewById(ViewIds.btnLate)
        if (prefs.isLateButtonEnabled) {
            btnLate!!.setVisibility(View.VISIBLE)
        } else {
            btnLate!!.setVisibility(View.INVISIBLE)
        }
        // The late button stays disabled unless the order allows a client delay and one of two
        // meter states holds. Either the meter is idle and the order sub-state is not 9, or it is
        // active and waiting before the trip with no route point added yet (route number 0).
        btnLate.setEnabled(false)
        if (((session.gpsMeter.getState() == GpsMeter.GpsState.none && session.clientState.subState != 9) || (session.gpsMeter.getState() == GpsMeter.GpsState.active && session.gpsMeter
                .isWaitBeforeTrip() && session.gpsMeter.getRouteNum() == 0)) && orderRecord.isCanClientLate
        ) {
            btnLate.setEnabled(true)
        }
        startTimer()
    }

    /**
     * Cancelling stops further runs of the task once the activity is gone; clearing the field lets
     * a later check see that no timer is active.
     */
    override fun onDestroy() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        super.onDestroy()
    }

    companion object {
        /**
         * Held in the companion, so every instance shares the value 1 for both launching
         * frmConfirmation and matching its result.
         */
        private var requestCode = 1

        /**
         * Gives code outside the class read access to the private orderRecord of a given menu
         * instance.
         */
        fun orderRecordOf(menu: frmGpsMeterMenu): OrderRecord {
            return menu.orderRecord
        }
    }
}
