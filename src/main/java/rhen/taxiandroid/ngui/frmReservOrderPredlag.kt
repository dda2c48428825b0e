package rhen.taxiandroid.ngui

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
import app.money.Currency
import app.money.SpellerFacade
import lime.taxi.driver.id175.R
import rhen.taxiandroid.comm.CommException
import rhen.taxiandroid.protocol.AddressRecord
import rhen.taxiandroid.protocol.OrderCostRecord
import rhen.taxiandroid.protocol.OrderCostType
import rhen.taxiandroid.protocol.OrderRecord
import rhen.taxiandroid.system.Base64Coder
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Timer

class frmReservOrderPredlag : BaseActivity() {
    
    private lateinit var orderRecord: OrderRecord
    private var timer: Timer? = null
    var timeOut = 0
    var takenReserve = false
    var freeOrder = false
    var countdown = 6
    private val requestCodeConfirm = 1
    private val requestCodeAccept = 2

    private fun updateOrderCost() {
        val costRecord: OrderCostRecord = orderRecord.orderCostRecord
        val cost = costRecord.component1()
        val type = costRecord.component2()
        
        // The cost block is hidden when the type is UNKNOWN or the cost is zero or negative.
        if (type == OrderCostType.UNKNOWN || cost <= BigDecimal.ZERO) {
            val llOrderCost = findViewById<LinearLayout>(ViewIds.llOrderCost)
            llOrderCost.visibility = View.GONE
            return
        }
        
        val currency = Currency.fromCode(session.settings.currencyCode)
        val formatter = SpellerFacade.forDefaultLocale().forCurrency(currency)
        
        val llOrderCost = findViewById<LinearLayout>(ViewIds.llOrderCost)
        llOrderCost.visibility = View.VISIBLE
        
        val formattedCost = formatter.formatShort(cost)
        // Approximate costs are prefixed with the type's sign.
        val displayCost = if (type == OrderCostType.APPROXIMATE) {
            "${type.sign}${formattedCost}"
        } else {
            formattedCost
        }
        
        val tvOrderCost = findViewById<TextView>(ViewIds.tvOrderCost)
        tvOrderCost.text = displayCost
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK acts. Dismissing the confirmation leaves this screen open with its timer
        // already cancelled; so does a send error, which is shown.
        if (resultCode == Activity.RESULT_OK && requestCode == requestCodeConfirm) {
            try {
                submitDecision(true)
            } catch (e: CommException) {
                e.printStackTrace()
                session.showMessageWindow(10, "Ошибка", "Ошибка. " + e.message)
            }
        }
        if (resultCode == Activity.RESULT_OK && requestCode == requestCodeAccept) {
            try {
                submitDecision(false)
            } catch (e: CommException) {
                e.printStackTrace()
                session.showMessageWindow(10, "Ошибка", "Ошибка. " + e.message)
            }
        }
    }

    fun onClickBtnAccept(view: View) {
        // Stops the per-second task before any dialog or server call, so it cannot act while a
        // decision is pending.
        timer?.cancel()
        // A non-empty fineInfo requires explicit confirmation first. The request code decides what
        // a confirmed result sends: Confirm calls submitDecision(true), Accept calls
        // submitDecision(false).
        if (orderRecord.fineInfo != "") {
            val intent = Intent(this, frmConfirmation::class.java)
                .putExtra("text", "ВЫ УВЕРЕНЫ ?")
                .putExtra("iconid", R.drawable.prev_32x8)
                .putExtra("visiblebtn", true)
                .putExtra("fineinfo", orderRecord.fineInfo)

            if (takenReserve) {
                intent.putExtra("namebutton", "ОТКАЗ").putExtra("iconid", R.drawable.close_32x8)
                startActivityForResult(intent, requestCodeConfirm)
            } else {
                intent.putExtra("namebutton", "ЗАБРОНИРОВАТЬ ЗАКАЗ").putExtra("iconid", R.drawable.accept)
                startActivityForResult(intent, requestCodeAccept)
            }
        } else {
            try {
                // Without a fine the decision is sent at once. A CommException is shown, leaving
                // the screen open.
                submitDecision(takenReserve)
            } catch (e: CommException) {
                session.showMessageWindow(10, "Ошибка", "Ошибка. " + e.message)
            }
        }
    }

    fun onClickBtnCansel(view: View) {
        // A free order is only being viewed, so leaving needs no server call.
        if (freeOrder) {
            finish()
        } else {
            val intent = Intent(this, frmConfirmation::class.java)
                .putExtra("text", "ВЫ УВЕРЕНЫ ?")
                .putExtra("iconid", R.drawable.prev_32x8)
                .putExtra("visiblebtn", true)
                .putExtra("fineinfo", orderRecord.fineInfo)
                .putExtra("namebutton", "ОТКАЗ")
            startActivityForResult(intent, requestCodeConfirm)
        }
    }

    fun onClickBtnMap(view: View) {
        val strAdr = AddressRecord.packToStr(orderRecord.addressList, Base64Coder.getOrCreateInstance())
        val intent = Intent(baseContext, frmChooseAddress::class.java).putExtra("adrlist", strAdr)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.frmreservorderpredlag)

        val tvTitle = findViewById<TextView>(ViewIds.tvTitle)
        tvTitle.text = "БРОНИРОВАНИЕ ЗАКАЗА"

        // Throws if the screen is started without extras.
        val extras = intent.extras!!
        freeOrder = extras.getBoolean("freeorder")

        applyColors()

        // A free order comes from session.reservOrder with a fixed 30 s timeout. Otherwise the
        // record and timeout come from the current offer.
        if (freeOrder) {
            orderRecord = session.reservOrder
            timeOut = 30
        } else {
            val predlag = session.predlag
            orderRecord = predlag.orderRecord
            timeOut = predlag.timeOut
        }

        takenReserve = orderRecord.takenreserve
        // An order already marked as reserved turns the accept button into a refusal.
        if (takenReserve) {
            val button = findViewById<Button>(ViewIds.btnAccept)
            button.text = "Отказ"
        }

        fillOrderViews(orderRecord)
        updateAcceptButton()

        timer = Timer()
        // Runs immediately and then every 1000 ms.
        timer!!.schedule(ReservPredlagTimerTask(this), 0, 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer so its task no longer runs after the activity is gone.
        timer?.cancel()

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back and Home are consumed, so the screen can only be left through its buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun applyColors() {
        var colorInfo = resources.getColor(R.color.Green)
        // Night mode uses darker green for the info fields and different title and background
        // colours.
        if (!prefs.isDayTheme) {
            colorInfo = resources.getColor(R.color.Green_dark)
            findViewById<LinearLayout>(ViewIds.llData).setBackgroundColor(resources.getColor(R.color.Black))
            findViewById<TextView>(ViewIds.tvTitle).setBackgroundColor(resources.getColor(R.color.Red_dark))
            findViewById<TextView>(ViewIds.tvFineInfo).setBackgroundColor(resources.getColor(R.color.Red_dark))
        } else {
            findViewById<TextView>(ViewIds.tvTitle).setTextColor(resources.getColor(R.color.Black))
            findViewById<LinearLayout>(ViewIds.llData).setBackgroundColor(resources.getColor(R.color.White))
        }

        findViewById<TextView>(ViewIds.tvClient).setBackgroundColor(colorInfo)
        findViewById<TextView>(ViewIds.tvComments).setBackgroundColor(colorInfo)
        findViewById<LinearLayout>(ViewIds.llOrderCost).setBackgroundColor(colorInfo)
        findViewById<TextView>(ViewIds.tvTo).setBackgroundColor(colorInfo)

    }

    fun updateAcceptButton() {
        // Only a free order not yet reserved gets the countdown. The button stays disabled,
        // showing "Бронь(n)", while countdown is above zero.
        if (!takenReserve && freeOrder) {
            val bnt = findViewById<Button>(ViewIds.btnAccept)
            if (countdown > 0) {
                bnt.isEnabled = false
                bnt.text = "Бронь($countdown)"
            } else {
                bnt.isEnabled = true
                bnt.text = "Бронь"
            }
        }
    }

    /**
     * The flag means different things per mode. For a free order, true cancels the reservation and
     * false takes it, so callers pass takenReserve or the confirmation request code. Otherwise the
     * flag is negated into sendPredlagResponse.
     */
    fun submitDecision(accept: Boolean) {
        if (freeOrder) {
            if (accept) {
                val response = session.cancelReservOrder(orderRecord)
                if (!response.isSuccessful) {
                    session.showMessageWindow(10, "Ошибка", response.message)
                }
            } else {
                val response = session.takeReservOrder(orderRecord)
                if (!response.isSuccessful) {
                    session.showMessageWindow(10, "Ошибка", response.message)
                }
            }
        } else {
            val response = session.sendPredlagResponse(orderRecord, !accept, 0)
            if (!response.isSuccessful) {
                session.showMessageWindow(10, "Ошибка", "Ошибка. " + response.message)
            } else {
                // accept false sent a positive reply: the offer was booked
                if (!accept) {
                    session.tracker.trackPredvOrderBooking()
                } else {
                    session.tracker.trackPredvOrderOfferIgnore()
                }
            }
        }
        // Reached whether or not the server call succeeded. A failure only shows a message window,
        // and the screen still closes with RESULT_OK.
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    private fun fillOrderViews(record: OrderRecord) {
        if (record.idxDistrict != prefs.currentDistrict.idx) {
            val tvName = findViewById<TextView>(ViewIds.tvOtherRegionName)
            tvName.text = "Регион: " + prefs.getDistrictName(record.idxDistrict)
            tvName.visibility = View.VISIBLE
        } else {
            val tvName = findViewById<TextView>(ViewIds.tvOtherRegionName)
            tvName.visibility = View.GONE
        }

        val tvComment = findViewById<TextView>(ViewIds.tvComments)
        // Each field appends to the text already in the layout, which serves as its label. Calling
        // this twice on the same views would duplicate the values.
        tvComment.text = tvComment.text.toString() + record.comment


        if (record.distance > 0) {
            val tvFrom = findViewById<TextView>(ViewIds.tvFrom)
            // The distance is divided by 1000 and shown with at most one decimal, e.g. 2345
            // becomes "2.3км.". It is omitted when it is zero or negative.
            tvFrom.text = tvFrom.text.toString() +
                    DecimalFormat("#.#").format(record.distance / 1000f) + "км. " + record.from
        } else {
            val tvFrom = findViewById<TextView>(ViewIds.tvFrom)
            tvFrom.text = tvFrom.text.toString() +
                    record.from
        }

        val tvTo = findViewById<TextView>(ViewIds.tvTo)
        tvTo.text = tvTo.text.toString() + record.to

        val tvcat = findViewById<TextView>(ViewIds.tvCategory)
        tvcat.text = tvcat.text.toString() + record.phoneCat

        val tvClient = findViewById<TextView>(ViewIds.tvClient)
        tvClient.text = tvClient.text.toString() + record.fio

        val sdf = SimpleDateFormat("dd.MM.yyyy HH:mm")

        // Builds an ID such as "GMT+3" or "GMT-2" from the stored offset, so the finish time is shown
        // in that fixed offset rather than the device zone.
        sdf.setTimeZone((applicationContext as TaxiApplication).prefs.offsetTimeZone)
        val tvTime = findViewById<TextView>(ViewIds.tvTime)
        tvTime.text = tvTime.text.toString() + sdf.format(record.finishOrderTime)

        if (record.rating > 0) {
            findViewById<TextView>(ViewIds.tvRating).visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.imgRating2).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.tvRatingCnt).visibility = View.VISIBLE

            // Ratings 1 to 5 pick an image. Any other positive value keeps the layout's default
            // image.
            if (record.rating == 1) {
                findViewById<ImageView>(ViewIds.imgRating2).setImageResource(R.drawable.ratingb1)
            }
            if (record.rating == 2) {
                findViewById<ImageView>(ViewIds.imgRating2).setImageResource(R.drawable.ratingb2)
            }
            if (record.rating == 3) {
                findViewById<ImageView>(ViewIds.imgRating2).setImageResource(R.drawable.ratingb3)
            }
            if (record.rating == 4) {
                findViewById<ImageView>(ViewIds.imgRating2).setImageResource(R.drawable.ratingb4)
            }
            if (record.rating == 5) {
                findViewById<ImageView>(ViewIds.imgRating2).setImageResource(R.drawable.ratingb5)
            }

            // Russian plural form of the word after the rating count, chosen by its last one or two digits
            val string = record.ratingCnt.toString()
            val cposl = string.substring(string.length - 1).toInt()
            val cposl2: Int
            // The two-digit tail is read only above 10. For 112, the last digit 2 would give
            // "оценки", but the tail 12 forces "оценок". For 21, the tail is 21 and the last digit
            // 1 gives "оценка".
            if (record.ratingCnt > 10) {
                val string2 = record.ratingCnt.toString()
                cposl2 = string2.substring(string2.length - 2).toInt()
            } else {
                cposl2 = 0
            }
            var ratingWord = ""
            ratingWord = if (cposl == 1) ratingWord + " оцен" + "ка"
            else if (cposl > 1 && cposl < 5) ratingWord + " оцен" + "ки"
            else ratingWord + " оцен" + "ок"
            // Tails 10 to 14 take "оценок" whatever their last digit. Tails 15 to 19 already get
            // it because their last digit is 5 or more.
            if (cposl2 > 9 && cposl2 < 15) {
                ratingWord = ""
                ratingWord += " оцен" + "ок"
            }
            findViewById<TextView>(ViewIds.tvRatingCnt).text = record.ratingCnt.toString() + ratingWord
        } else {
            findViewById<TextView>(ViewIds.tvRating).visibility = View.GONE
            findViewById<ImageView>(ViewIds.imgRating2).visibility = View.GONE
            findViewById<TextView>(ViewIds.tvRatingCnt).visibility = View.GONE
        }

        if ("" == record.fineInfo) {
            findViewById<TextView>(ViewIds.tvFineInfo).visibility = View.GONE
        } else {
            findViewById<TextView>(ViewIds.tvFineInfo).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.tvFineInfo).text = record.fineInfo
        }
        if (freeOrder) findViewById<Button>(ViewIds.btnCansel).text = "Назад"
        else findViewById<Button>(ViewIds.btnCansel).text = "Отказ"
        updateOrderCost()
    }
}
