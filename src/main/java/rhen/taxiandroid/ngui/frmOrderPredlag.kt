/*
 * Shows one order offered to the driver and sends back their accept or decline. The "freeorder"
 * extra picks the source: a free order from session.waitingOrder, or a server proposal from
 * session.predlag. onCreate fills the views, which sets timeOut, and only then starts a one-second
 * Timer. The Timer gets this activity, and the companion accessors expose timeOut and the response
 * path from outside the class. Accept opens a minute picker and a proposal's decline opens a
 * confirmation screen; their results come back through onActivityResult. Each send path cancels
 * the Timer and finishes unless the send throws.
 */
package rhen.taxiandroid.ngui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.money.SpellerFacade
import app.money.Currency
import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Timer
import lime.taxi.driver.id175.R
import rhen.taxiandroid.comm.CommException
import rhen.taxiandroid.protocol.AddressRecord
import rhen.taxiandroid.protocol.OrderCostType
import rhen.taxiandroid.protocol.OrderRecord
import rhen.taxiandroid.protocol.PacketPredlagRequest
import rhen.taxiandroid.protocol.PacketPredlagResponseAcc
import rhen.taxiandroid.system.Base64Coder
import rhen.taxiandroid.system.ServerTime

class frmOrderPredlag : BaseActivity() {
    /**
     * Set in fillFields: 30 for a free order, otherwise the value carried by the proposal. Read
     * and written outside the class only through getTimeOut and setTimeOut.
     */
    private var timeOut = 0
    /**
     * Cancelled before a proposal reply is sent, before a free order is taken, and again in
     * onDestroy.
     */
    private var timer: Timer? = null
    private var freeOrder = false
    /**
     * Initialised only when freeOrder is true. It is read only on the free-order path, so the
     * proposal path never touches it uninitialised.
     */
    private lateinit var freeOrderRec: OrderRecord
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)


        setContentView(R.layout.frmorderpredlag)


        val extras = intent.extras

        // Launching without extras throws here. When the key is absent, getBoolean returns false
        // and the proposal mode is used.
        freeOrder = extras!!.getBoolean("freeorder")

        applyColors()
        fillFields()


        timer = Timer()
        // The task first runs with no delay and then every 1000 ms. It starts after fillFields, so
        // timeOut already holds its mode-specific value.
        timer?.schedule(OrderPredlagTimerTask(this), 0, 1000)

        dialogHelper = AppChooserAdapter.buildAdapter(this, session)
    }

    override fun onDestroy() {
        super.onDestroy()

        if (timer != null) {
            timer!!.cancel()
        }
    }

    /**
     * Holds the result of the last sendPredlagResponse. It stays null when the server gave no
     * reply.
     */
    private var response: PacketPredlagResponseAcc? = null
    /**
     * Initialised only in proposal mode, from session.predlag.
     */
    private lateinit var predlag: PacketPredlagRequest


    /**
     * Consumes the back and home keys by returning true, so the screen can only be left through
     * accept, cancel or a sent reply.
     */
    public override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Do nothing
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Only a confirm talks to the server. A decline just closes the screen, and the Timer is then
     * cancelled by onDestroy. minutes is narrowed to a byte, so values from 0 to 127 pass
     * unchanged.
     */
    private fun sendFreeOrderResponse(confirm: Boolean, minutes: Int) {
        if (confirm) {
            if (timer != null) {
                timer!!.cancel()
            }

            val response = session.takeFreeOrder(freeOrderRec, minutes.toByte())
            // A null reply gets a generic error window and a refusal gets the server's message. In
            // both cases finish still follows.
            if (response != null) {
                if (!response.isSuccessful) {
                    session.showMessageWindow(10, "\u041e\u0448\u0438\u0431\u043a\u0430",
                            response.message)
                }
            } else {
                session.showMessageWindow(10, "\u041e\u0448\u0438\u0431\u043a\u0430", "..")
            }
        }
        finish()
    }

    /**
     * Cancels the Timer first, so no further tick can start a second reply while this one is sent.
     * It runs for both accept and decline.
     */
    private fun sendPredlagResponse(confirm: Boolean, minutes: Int) {
        if (timer != null) {
            timer!!.cancel()
        }

        response = session.sendPredlagResponse(predlag.orderRecord, confirm, minutes)

        if (response == null) {
            session.showMessageWindow(10, "\u041e\u0448\u0438\u0431\u043a\u0430",
                    "\u041e\u0448\u0438\u0431\u043a\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0438. ")
        } else if (!response!!.isSuccessful) {
            session.showMessageWindow(10, "\u041e\u0448\u0438\u0431\u043a\u0430",
                    "\u041e\u0448\u0438\u0431\u043a\u0430. " + response!!.message)
        }
        // Only non-preliminary offers are tracked. predvar may have been cleared in fillFields for
        // an end time already past, so such orders count here as ordinary offers.
        if (!predvar) {
            if (confirm) {
                session.tracker.trackOrderOfferTake()
            } else {
                session.tracker.trackOrderOfferIgnore()
            }
        }

        finish()
    }

    /**
     * Single entry for the companion's respond, choosing the send path by mode.
     */
    private fun dispatchResponse(confirm: Boolean, minutes: Int) {
        if (freeOrder) {
            sendFreeOrderResponse(confirm, minutes)
        } else {
            sendPredlagResponse(confirm, minutes)
        }
    }

    /**
     * The record shown on screen in both modes. The map button and the decline confirmation also
     * read it.
     */
    private lateinit var orderRec: OrderRecord

    // region applyColors
    private fun applyColors() {
        // In the day theme only the four views at the end are tinted green. The night theme
        // switches them to dark green and also darkens the data panel and the fine-info label.
        var tvBackColor = resources.getColor(R.color.Green)

        var llBackColor: Int
        if (!prefs.isDayTheme) {
            // night theme
            tvBackColor = resources.getColor(R.color.Green_dark)
            llBackColor = resources.getColor(R.color.Black)
            findViewById<LinearLayout>(ViewIds.llData).setBackgroundColor(llBackColor)
            llBackColor = resources.getColor(R.color.Red_dark)
            findViewById<TextView>(ViewIds.tvFineInfo).setBackgroundColor(llBackColor)

        }
        findViewById<TextView>(ViewIds.tvClient).setBackgroundColor(tvBackColor)
        findViewById<TextView>(ViewIds.tvComments).setBackgroundColor(tvBackColor)
        findViewById<LinearLayout>(ViewIds.llOrderCost).setBackgroundColor(tvBackColor)
        findViewById<TextView>(ViewIds.tvTo).setBackgroundColor(tvBackColor)
    }
    // endregion

    private val requestMinutes = 1
    /**
     * Request code for the decline confirmation. requestMinutes (1) is the code for the minute
     * picker.
     */
    private val requestConfirm = 2

    private var dialogHelper: AppChooserAdapter? = null

    /**
     * True only for a preliminary order whose end time has not passed by whole minutes. It drives
     * the end-time label, the picker mode and tracking.
     */
    private var predvar = false
    /**
     * Assigned whenever predvar stays true, so reading it under predvar is always initialised.
     */
    private lateinit var predvarMinutes: String

    /**
     * Results other than RESULT_OK are ignored. Backing out of the picker or the confirmation
     * therefore leaves this screen open with the Timer still running.
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == requestMinutes) {
                // Missing data throws. A missing "minuteTime" extra sends 0 minutes.
                val timeToArrivalMinutes = data!!.getIntExtra("minuteTime", 0)

                // A CommException thrown by the send skips finish(), so this screen stays open and
                // shows the error.
                try {
                    if (freeOrder) {
                        sendFreeOrderResponse(true, timeToArrivalMinutes)
                    } else {
                        sendPredlagResponse(true, timeToArrivalMinutes)
                    }
                } catch (e: CommException) {
                    session.showMessageWindow(10, "\u041e\u0448\u0438\u0431\u043a\u0430", "\u041e\u0448\u0438\u0431\u043a\u0430. " + e.message)
                }
            }
        }
        if (resultCode == Activity.RESULT_OK) {
            // An OK from the confirmation screen means the driver declines, so the reply goes out
            // with 0 minutes.
            if (requestCode == requestConfirm) {
                try {
                    if (freeOrder) {
                        sendFreeOrderResponse(false, 0)
                    } else {
                        sendPredlagResponse(false, 0)
                    }
                } catch (e: CommException) {
                    session.showMessageWindow(10, "\u041e\u0448\u0438\u0431\u043a\u0430", "\u041e\u0448\u0438\u0431\u043a\u0430. " + e.message)
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun fillFields() {
        // region Get data
        if (freeOrder) {
            // A free order needs session.waitingOrder set and always gets a 30-second timeout.
            freeOrderRec = session.waitingOrder!!
            orderRec = freeOrderRec
            val bcancel = findViewById<Button>(ViewIds.btnCansel)
            // In free mode the cancel button gets a different caption, since its tap closes the
            // screen without a confirmation step.
            bcancel.text = "\u041d\u0430\u0437\u0430\u0434"
            timeOut = 30
        } else {
            predlag = session.predlag
            orderRec = predlag.orderRecord
            timeOut = predlag.timeOut
        }
        // endregion

        // region Region name
        if (orderRec.idxDistrict != prefs.currentDistrict.idx) {
            val tvOtherRegionName = findViewById<TextView>(ViewIds.tvOtherRegionName)
            tvOtherRegionName.text = "\u0420\u0435\u0433\u0438\u043e\u043d: " + prefs.getDistrictName(orderRec.idxDistrict)
            tvOtherRegionName.setVisibility(View.VISIBLE)
        } else {
            val tvOtherRegionName = findViewById<TextView>(ViewIds.tvOtherRegionName)
            tvOtherRegionName.setVisibility(View.GONE)
        }
        // endregion
        // region Предварительные заказы
        predvar = orderRec.predvar

        val endtime = orderRec.predvarEndTime.time
        val now = ServerTime.now().time

        // Long division truncates toward zero. 90 s ahead gives 1, and an end 59 s in the past
        // gives 0, so the order still counts as preliminary. It is dropped only from a full minute
        // past.
        val diffmin = (endtime - now) / 60000
        if (diffmin < 0) {
            predvar = false
        } else {
            predvarMinutes = diffmin.toString()
        }
        // endregion
        // region Show comments
        findViewById<TextView>(ViewIds.tvComments).text = findViewById<TextView>(ViewIds.tvComments).text.toString() + orderRec.comment
        // endregion
        // region FROM
        if (orderRec.distance > 0) {
            // The distance is converted from metres to km with at most one decimal, using the
            // default locale. For example, 1260 becomes 1.26, which formats as "1.3".
            findViewById<TextView>(ViewIds.tvFrom).text = findViewById<TextView>(ViewIds.tvFrom).text.toString() + DecimalFormat("#.#").format((orderRec.distance / 1000.toFloat()).toDouble()) + "\u043a\u043c. " + orderRec.from
        } else {
            findViewById<TextView>(ViewIds.tvFrom).text = findViewById<TextView>(ViewIds.tvFrom).text.toString() + orderRec.from
        }
        // endregion
        // region TO
        findViewById<TextView>(ViewIds.tvTo).text = findViewById<TextView>(ViewIds.tvTo).text.toString() + orderRec.to
        // endregion
        // region Category
        findViewById<TextView>(ViewIds.tvCategory).text = findViewById<TextView>(ViewIds.tvCategory).text.toString() + orderRec.phoneCat
        // endregion
        // region FIO
        findViewById<TextView>(ViewIds.tvClient).text = findViewById<TextView>(ViewIds.tvClient).text.toString() + orderRec.fio
        // endregion
        // region ENDTIME
        if (predvar) {
            findViewById<TextView>(ViewIds.tvEndTime).visibility = View.VISIBLE
            val c = Calendar.getInstance()
            // The zone is built from the configured hour offset, e.g. 3 gives "GMT+3" and -2 gives
            // "GMT-2", so HH:MM shows in that zone rather than the device zone.
            c.timeZone = session.prefs.offsetTimeZone
            c.time = orderRec.predvarEndTime
            findViewById<TextView>(ViewIds.tvEndTime).text = findViewById<TextView>(ViewIds.tvEndTime).text.toString() + OrderRecord.normalize(c.get(Calendar.HOUR_OF_DAY)) + ":" + OrderRecord.normalize(c.get(Calendar.MINUTE))
        } else {
            findViewById<TextView>(ViewIds.tvEndTime).visibility = View.GONE
        }

        // endregion

        // region Rating
        if (orderRec.rating > 0) {
            findViewById<TextView>(ViewIds.tvRating).visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.imgRating2).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.tvRatingCnt).visibility = View.VISIBLE
            if (orderRec.rating == 1) {
                (findViewById<ImageView>(ViewIds.imgRating2)).setImageResource(R.drawable.ratingb1)
            }
            if (orderRec.rating == 2) {
                (findViewById<ImageView>(ViewIds.imgRating2)).setImageResource(R.drawable.ratingb2)
            }
            if (orderRec.rating == 3) {
                (findViewById<ImageView>(ViewIds.imgRating2)).setImageResource(R.drawable.ratingb3)
            }
            if (orderRec.rating == 4) {
                (findViewById<ImageView>(ViewIds.imgRating2)).setImageResource(R.drawable.ratingb4)
            }
            if (orderRec.rating == 5) {
                (findViewById<ImageView>(ViewIds.imgRating2)).setImageResource(R.drawable.ratingb5)
            }
            var okonch = ""
            // Digits come from the decimal string. For 23, lastDigit is 3. For 112, lastTwoDigits
            // becomes 12, which selects the many-form. Counts of 10 or less keep their own value
            // as lastTwoDigits.
            var lastDigit = orderRec.ratingCnt.toString().substring((orderRec.ratingCnt.toString().length - 1)).toInt()
            var lastTwoDigits = orderRec.ratingCnt
            if (lastTwoDigits > 10) {
                lastTwoDigits = orderRec.ratingCnt.toString().substring((orderRec.ratingCnt.toString().length - 2)).toInt()
            }

            // plural ending chosen by the last digit; last two digits 11 to 14 take the many-form
            if (lastTwoDigits in 11..14) {
                okonch = " \u043e\u0446\u0435\u043d" + "\u043e\u043a"
            } else if (lastDigit == 1) {
                okonch = " \u043e\u0446\u0435\u043d" + "\u043a\u0430"
            } else if (lastDigit in 2..4) {
                okonch = " \u043e\u0446\u0435\u043d" + "\u043a\u0438"
            } else {
                okonch = " \u043e\u0446\u0435\u043d" + "\u043e\u043a"
            }

            findViewById<TextView>(ViewIds.tvRatingCnt).text = orderRec.ratingCnt.toString() + okonch
        } else {
            findViewById<TextView>(ViewIds.tvRating).visibility = View.GONE
            findViewById<ImageView>(ViewIds.imgRating2).visibility = View.GONE
            findViewById<TextView>(ViewIds.tvRatingCnt).visibility = View.GONE
        }

        // endregion

        // region FINE
        if ("" == orderRec.fineInfo) {
            findViewById<TextView>(ViewIds.tvFineInfo).visibility = View.GONE
        } else {
            findViewById<TextView>(ViewIds.tvFineInfo).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.tvFineInfo).text = orderRec.fineInfo
        }
        // endregion
        // region Стоимость заказа
        val (amount, costType) = orderRec.orderCostRecord
        // The cost panel is shown only for a known cost type with an amount above zero. Otherwise
        // it keeps the visibility from the layout.
        if (costType != OrderCostType.UNKNOWN && amount.compareTo(BigDecimal.ZERO) > 0) {
            val currency = Currency.fromCode(session.settings.currencyCode)
            val formatter = SpellerFacade.forDefaultLocale().forCurrency(currency)
            val llOrderCost = findViewById<LinearLayout>(ViewIds.llOrderCost)
            llOrderCost.visibility = LinearLayout.VISIBLE

            var text = formatter.formatShort(amount)
            if (costType == OrderCostType.APPROXIMATE) {
                // Approximate costs are prefixed with the type's sign. Exact costs show only the
                // formatted amount.
                text = costType.sign + text
            }
            val tvOrderCost = findViewById<TextView>(ViewIds.tvOrderCost)
            tvOrderCost.text = text
        }
        // endregion
    }

    /**
     * The picker's result returns to onActivityResult under requestMinutes. For a preliminary
     * order the picker gets the remaining minutes and an arrival time of zero. Otherwise it gets
     * the record's arrival time as a string, read again from the session source for the current
     * mode.
     */
    public fun onClickBtnAccept(view: View) {
        val intentMinutes = Intent(baseContext, frmMinuteList::class.java)

        if (predvar) {
            intentMinutes.putExtra(frmMinuteList.getPredvarKey(), true)
            intentMinutes.putExtra(frmMinuteList.getPredvarTimeKey(), predvarMinutes)
            intentMinutes.putExtra(frmMinuteList.getArrivingTimeMinutesKey(), BigDecimal.ZERO.toString())
        } else {
            var arrivingTimeMinutes: BigDecimal
            if (freeOrder) {
                arrivingTimeMinutes = session.waitingOrder!!.arrivingTimeMinutes
            } else {
                arrivingTimeMinutes = session.predlag.orderRecord.arrivingTimeMinutes
            }
            intentMinutes.putExtra(frmMinuteList.getPredvarKey(), false)
            intentMinutes.putExtra(frmMinuteList.getPredvarTimeKey(), "")
            intentMinutes.putExtra(frmMinuteList.getArrivingTimeMinutesKey(), arrivingTimeMinutes.toString())
        }

        startActivityForResult(intentMinutes, requestMinutes)
    }

    /**
     * A free order is declined at once with no confirmation, and any CommException is swallowed. A
     * proposal first needs the confirmation screen.
     */
    public fun onClickBtnCansel(view: View) {
        if (freeOrder) {
            try {
                sendFreeOrderResponse(false, 0)
            } catch (e: CommException) {
                //ignore
            }

        } else {
            // The confirmation also receives the order's fine info, and its OK comes back under
            // requestConfirm.
            startActivityForResult(Intent()
                    .setClass(this, frmConfirmation::class.java)
                    .putExtra("namebutton", "\u041e\u0422\u041a\u0410\u0417")
                    .putExtra("text", "\u0412\u042b \u0423\u0412\u0415\u0420\u0415\u041d\u042b ?")
                    .putExtra("iconid", R.drawable.prev_32x8)
                    .putExtra("visiblebtn", true).putExtra("fineinfo", orderRec.fineInfo), requestConfirm)
        }
    }

    // region onClickBtnMap
    fun onClickBtnMap(view: View) {
        // The order's address list is packed into one string with Base64Coder and handed to the
        // address screen as "adrlist".
        val addrListData = AddressRecord.packToStr(orderRec.addressList, Base64Coder.getOrCreateInstance())
        startActivity(Intent(baseContext, frmChooseAddress::class.java).putExtra("adrlist", addrListData))
    }
    // endregion

    companion object {
        /**
         * Exposes the private timeout as a static, so callers outside the class that hold this
         * activity can read it.
         */
        @JvmStatic
        fun getTimeOut(predlag: frmOrderPredlag): Int {
            return predlag.timeOut
        }

        /**
         * Static writer for timeOut. The value is stored as given, with no range check.
         */
        @JvmStatic
        fun setTimeOut(predlag: frmOrderPredlag, p: Int) {
            predlag.timeOut = p
        }

        /**
         * Sends the reply through the same path as the buttons: free-order or proposal, by mode.
         */
        @JvmStatic
        fun respond(predlag: frmOrderPredlag, confirm: Boolean, minutes: Int) {
            predlag.dispatchResponse(confirm, minutes)
        }
    }
}
