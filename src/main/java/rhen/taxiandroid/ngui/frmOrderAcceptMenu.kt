/*
 * Shows the action menu for the order the driver currently holds, which is read from the session's
 * client state when the activity is created. onCreate decides from that state which buttons can be
 * used, and it starts a one-second timer task that runs until onDestroy cancels it. Each button
 * handler either calls into the session or opens another screen, and most handlers then close the
 * menu. Cancelling takes two steps: a confirmation screen is started for a result, and the order
 * is cancelled only when that screen answers OK under the matching request code.
 */
package rhen.taxiandroid.ngui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import java.util.Timer
import lime.taxi.driver.id175.R
import rhen.taxiandroid.protocol.AddressRecord
import rhen.taxiandroid.protocol.OrderRecord
import rhen.taxiandroid.system.Base64Coder

class frmOrderAcceptMenu : BaseActivity() {

    companion object {
        /**
         * Request code shared by every instance of this activity; onActivityResult compares
         * against it to recognise the answer from the confirmation screen.
         */
        private var cancelRequestCode = 1
    }

    private var updateTimer: Timer? = null
    lateinit var orderRecord: OrderRecord

    private fun scheduleUpdateTimer() {
        updateTimer = Timer()
        updateTimer?.schedule(OrderAcceptMenuTimerTask(this), 0, 1000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as the confirmation screen being dismissed, leaves both the order
        // and this menu untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == cancelRequestCode) {
            session.cancelOrder()
            finish()
        }
    }

    fun onClickBtnBack(view: View) {
        finish()
    }

    fun onClickBtnCall(view: View) {
        // Dials the client only when client calls are allowed and the order has a phone number.
        // Otherwise it sends the dispatcher a message asking to be connected with the client, and
        // the menu closes in every case.
        if (session.settings.isClientCallAllowed()) {
            if ("" != orderRecord.phone) {
                startActivity(Intent("android.intent.action.DIAL", Uri.parse("tel:" + orderRecord.phone)))
            } else {
                session.sendMessage(true, -1, "Соедините меня с клиентом")
            }
        } else {
            session.sendMessage(true, -1, "Соедините меня с клиентом")
        }
        finish()
    }

    fun onClickBtnCancelOrder(view: View) {
        val intent = Intent(this, frmConfirmation::class.java)
        intent.putExtra("namebutton", "СНЯТЬ ЗАКАЗ")
        intent.putExtra("text", "ВЫ УВЕРЕНЫ ?")
        intent.putExtra("iconid", R.drawable.stop_24x8)
        intent.putExtra("visiblebtn", true)
        startActivityForResult(intent, cancelRequestCode)
    }

    fun onClickBtnLate(view: View) {
        session.reportLate()
        finish()
    }

    fun onClickBtnMap(view: View) {
        val str = AddressRecord.packToStr(orderRecord.addressList, Base64Coder.getOrCreateInstance())
        val activity = Intent(baseContext, frmChooseAddress::class.java).putExtra("adrlist", str)
        startActivity(activity)
    }

    fun onClickBtnMessage(view: View) {
        val intent = Intent(baseContext, frmMessageList::class.java)
        startActivity(intent)
        finish()
    }

    fun onClickBtnReservOrders(view: View) {
        startActivity(Intent(this, frmReservationOrderList::class.java))
        finish()
    }

    fun onClickBtnToAddress(view: View) {
        // Arrival is reported only when the GPS meter places the crew at the address; otherwise a
        // warning is shown and nothing is reported.
        if (session.gpsMeter.isEkipInPlace()) {
            session.reportArrived()
        } else {
            session.showMessage("Внимание!!!", "Вы находитесь не по адресу!")
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        orderRecord = session.clientState.orderRecord
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.frmorderacceptmenu)
        // Button states are set only once, here, from the client state. Calling is disabled when
        // the state is 12, and the arrival button is enabled only when the sub-state is 6.
        findViewById<Button>(ViewIds.btnCall).isEnabled = session.clientState.state != 12
        val btnLate = findViewById<Button>(ViewIds.btnLate)
        if (prefs.isLateButtonEnabled) {
            btnLate.visibility = View.VISIBLE
        } else {
            btnLate.visibility = View.INVISIBLE
        }
        btnLate.isEnabled = orderRecord.isCanClientLate
        findViewById<Button>(ViewIds.btnCancelOrder).isEnabled = false
        scheduleUpdateTimer()
        findViewById<Button>(ViewIds.btnToAddress).isEnabled = session.clientState.subState == 6
    }

    override fun onDestroy() {
        updateTimer?.cancel()
        updateTimer = null
        super.onDestroy()
    }
}
