/*
 * Shows the driver's active order, read once from session.clientState.orderRecord, and keeps the
 * screen current while the order is pending or under way. onCreate captures the layout's label
 * texts, fills the order fields and then starts a one-second Timer. Each tick runs refreshTimer
 * and checkWaitTime on the UI thread. refreshTimer updates the live distance, the wait countdown,
 * the status bar and the cost. checkWaitTime turns the meter's limit flag into a wait dialog. The
 * button handlers move the session to another state, and onDestroy cancels the timer and closes
 * the dialog.
 */
package rhen.taxiandroid.ngui

import android.app.AlertDialog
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
import org.slf4j.LoggerFactory
import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.Timer
import java.util.TimerTask
import lime.taxi.driver.id175.R
import rhen.taxiandroid.protocol.OrderCostType
import rhen.taxiandroid.protocol.OrderRecord

class frmOrderAccept : BaseActivity() {

    private val logger = LoggerFactory.getLogger(frmOrderAccept::class.java)

    private lateinit var statusBar: StatusBarView
    /**
     * Assigned only in onCreate; every fill, refresh and button handler reads the order from this
     * field.
     */
    private lateinit var orderRecord: OrderRecord

    /**
     * These hold the layout's original captions. Each fill writes caption plus value, so repeated
     * refills replace the text instead of appending to it.
     */
    private lateinit var commentsLabel: String
    private lateinit var fromLabel: String
    private lateinit var toLabel: String
    private lateinit var categoryLabel: String
    private lateinit var clientLabel: String
    private lateinit var statusLabel: String

    /**
     * Created lazily by checkWaitTime and kept while non-null, so the same dialog is shown again
     * rather than rebuilt. onDestroy dismisses it.
     */
    private var waitDialog: AlertDialog? = null
    /**
     * Kept so onDestroy can cancel the periodic refresh.
     */
    private var timer: Timer? = null
    /**
     * Makes the one-time state-6 setup in refreshTimer run only once. Nothing in this class sets
     * it back to false.
     */
    private var tariffLabelSet: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger.debug("CatchError 26 OldState = " + session.clientState.state + ",OldSubState = " + session.clientState.subState)

        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.frmorderaccept)
        // The status bar is added here and removed in onDestroy. Its battery receiver follows
        // onStart/onStop.
        this.statusBar = StatusBarView(this)
        (findViewById<LinearLayout>(ViewIds.parentLayout)).addView(statusBar)
        (findViewById<Button>(ViewIds.btnLeft)).setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.prev_32x8), null, null, null)

        // сохраняем исходные метки изменяемых ячеек
        commentsLabel = (findViewById<TextView>(ViewIds.tvComments)).text.toString()
        fromLabel = (findViewById<TextView>(ViewIds.tvFrom)).text.toString()
        toLabel = (findViewById<TextView>(ViewIds.tvTo)).text.toString()
        categoryLabel = (findViewById<TextView>(ViewIds.tvCategory)).text.toString()
        clientLabel = (findViewById<TextView>(ViewIds.tvClient)).text.toString()
        statusLabel = (findViewById<TextView>(ViewIds.tvStatus)).text.toString()
        // Runs after the captions are read; it only changes colours, not text.
        applyBackgroundColors()

        // Читаем данные об активном заказе
        this.orderRecord = session.clientState.orderRecord

        // сначала заполняем фиксированные поля
        fillOrderFields()
        // а потом запускаем таймер, который будет заполнять переменные поля
        refreshTimer()
        // refreshTimer already ran synchronously above, so the screen is filled before the first
        // tick. With delay 0 and period 1000 ms, ticks then follow every second.
        val timer = Timer()
        // с этого момента заполнением данных этой формы занимаемся уже мы сами
        timer.schedule(object : TimerTask() {
            override fun run() {
                // TimerTask runs on the timer's own thread, and views may only be touched on the
                // UI thread.
                runOnUiThread {
                    refreshTimer()
                    checkWaitTime()
                }
            }
        }, 0, 1000)
        this.timer = timer
    }


    private fun applyBackgroundColors() {
        // The day theme uses green cells. The night theme uses dark green cells and also paints
        // llData black.
        val bgColorId = if (prefs.isDayTheme) R.color.Green else R.color.Green_dark
        if (!prefs.isDayTheme) (findViewById<LinearLayout>(ViewIds.llData)).setBackgroundColor(resources.getColor(R.color.Black))
        (findViewById<TextView>(ViewIds.tvClient)).setBackgroundColor(resources.getColor(bgColorId))
        (findViewById<TextView>(ViewIds.tvComments)).setBackgroundColor(resources.getColor(bgColorId))
        (findViewById<LinearLayout>(ViewIds.llOrderCost)).setBackgroundColor(resources.getColor(bgColorId))
        (findViewById<TextView>(ViewIds.tvTo)).setBackgroundColor(resources.getColor(bgColorId))
    }

    /**
     * Откроем диалог таймера, если надо и не показывался еще
     */
    fun checkWaitTime() {
        // Runs every second, so everything below must be cheap to repeat. Only a result equal to
        // true enters this block.
        if (session.gpsMeter.isLimitReached() == true) {
            if (orderRecord.isCanTaxWaitTime) {

                // Called again on each tick for as long as the limit stays reached.
                session.gpsMeter.setNoPayment(true)

                // If createWaitDialog returns null, waitDialog stays null and the next tick tries
                // again.
                if (waitDialog == null) {
                    waitDialog = session.gpsMeter.createWaitDialog(this)
                }
                // The isShowing check keeps the tracker event and show() to once per appearance,
                // not once per second.
                if (waitDialog != null && !waitDialog!!.isShowing()) {
                    session.tracker.trackShowOfferRunTaxometerInWaitMode()
                    waitDialog!!.show()
                }
            } else {
                // For orders that cannot charge waiting time, the flag is cleared so later ticks
                // skip this block until the meter sets it again.
                session.gpsMeter.setLimitReached(false)
            }
        }
    }

    fun onClickBtnLeft(view: View) {
        // States 12 and 121 send the session back to state 0. Otherwise only sub-states 0, 7 and 6
        // act; any other combination makes the button do nothing.
        if (session.clientState.state == 12 || session.clientState.state == 121) {
            logger.debug("CatchError 19 OldState = " + session.clientState.state + ",OldSubState = " + session.clientState.subState)
            session.setState(0, 0)
        } else if (session.clientState.subState == 0
                || session.clientState.subState == 7
                || session.clientState.subState == 6) {
            // The meter gets the order's tariff, id and name before resetState(true) and before
            // the state switches to -2.
            session.gpsMeter.setTariff(orderRecord.tariff)
            session.gpsMeter.setTripId(orderRecord.idx)
            session.gpsMeter.setLastInfo(orderRecord.nameLogo)

            session.gpsMeter.resetState(true)

            logger.debug("CatchError 20 OldState = " + session.clientState.state + ",OldSubState = " + session.clientState.subState)
            session.setState(-2, 0)
        }
    }

    fun onClickBtnMenu(view: View) {
        val intent = Intent(baseContext, frmOrderAcceptMenu::class.java)
        startActivity(intent)
    }

    fun onClickBtnMessage(view: View) {
        val intent = Intent(baseContext, frmMessageList::class.java)
        startActivity(intent)
    }

    /**
     * Заполняет поля данных заказа
     */
    private fun fillOrderFields() {
        // The region line appears only for orders outside the current district. Below, the pickup
        // line shows distance/1000 with at most one decimal, e.g. 2360 gives "2.4км. " and 3000
        // gives "3км. ". The separator follows the default locale.
        if (orderRecord.idxDistrict != prefs.currentDistrict.idx) {
            (findViewById<TextView>(ViewIds.tvOtherRegionName)).setText("Регион: " + prefs.getDistrictName(orderRecord.idxDistrict))
            (findViewById<TextView>(ViewIds.tvOtherRegionName)).setVisibility(View.VISIBLE)
        } else {
            (findViewById<TextView>(ViewIds.tvOtherRegionName)).setVisibility(View.GONE)
        }
        (findViewById<TextView>(ViewIds.tvComments)).setText(commentsLabel + orderRecord.comment)
        (findViewById<TextView>(ViewIds.tvFrom)).setText(fromLabel + DecimalFormat("#.#").format(orderRecord.distance / 1000f) +"км. " + orderRecord.from)

        (findViewById<TextView>(ViewIds.tvTo)).setText(toLabel + orderRecord.to)
        (findViewById<TextView>(ViewIds.tvCategory)).setText(categoryLabel + orderRecord.phoneCat)
        (findViewById<TextView>(ViewIds.tvClient)).setText(clientLabel + orderRecord.fio)
        (findViewById<TextView>(ViewIds.tvStatus)).setText(statusLabel + orderRecord.statusComplete)

        // The rating block is shown only in states 0, 12 and 121 and hidden in every other state.
        if (session.clientState.state == 0 || session.clientState.state == 12 || session.clientState.state == 121) {

            // Ratings 1 to 5 choose the image. Any other positive rating leaves the image the
            // layout already has.
            if (orderRecord.rating > 0) {

                (findViewById<TextView>(ViewIds.tvRating)).setVisibility(View.VISIBLE)
                (findViewById<ImageView>(ViewIds.imgRating2)).setVisibility(View.VISIBLE)
                (findViewById<TextView>(ViewIds.tvRatingCnt)).setVisibility(View.VISIBLE)

                if (orderRecord.rating == 1) {
                    (findViewById<ImageView>(ViewIds.imgRating2)).setImageResource(R.drawable.ratingb1)
                }
                if (orderRecord.rating == 2) {
                    (findViewById<ImageView>(ViewIds.imgRating2)).setImageResource(R.drawable.ratingb2)
                }
                if (orderRecord.rating == 3) {
                    (findViewById<ImageView>(ViewIds.imgRating2)).setImageResource(R.drawable.ratingb3)
                }
                if (orderRecord.rating == 4) {
                    (findViewById<ImageView>(ViewIds.imgRating2)).setImageResource(R.drawable.ratingb4)
                }
                if (orderRecord.rating == 5) {
                    (findViewById<ImageView>(ViewIds.imgRating2)).setImageResource(R.drawable.ratingb5)
                }

                // последняя цифра и две последние цифры количества оценок
                var lastTwoDigits = 0
                // This takes the last character of the decimal string, e.g. 23 gives 3.
                val lastDigit = orderRecord.ratingCnt.toString().substring(orderRecord.ratingCnt.toString().length - 1).toInt()
                // Only counts above 10 get a two-digit tail; for 10 the tail stays 0 and the last
                // digit 0 selects "оценок".
                if (orderRecord.ratingCnt > 10) lastTwoDigits = orderRecord.ratingCnt.toString().substring(orderRecord.ratingCnt.toString().length - 2).toInt()
                var ratingWord = ""
                // This is Russian plural agreement. 11–19 at the end gives "оценок" (112 → 12).
                // Otherwise the last digit decides: 21 gives "оценка", 23 gives "оценки", 25 gives
                // "оценок".
                if (lastTwoDigits >= 11 && lastTwoDigits <= 19) {
                    ratingWord = " оцен" + "ок"
                } else if (lastDigit == 1) {
                    ratingWord = " оцен" + "ка"
                } else if (lastDigit >= 2 && lastDigit <= 4) {
                    ratingWord = " оцен" + "ки"
                } else {
                    ratingWord = " оцен" + "ок"
                }

                (findViewById<TextView>(ViewIds.tvRatingCnt)).setText(orderRecord.ratingCnt.toString() + ratingWord)


            } else {
                (findViewById<TextView>(ViewIds.tvRating)).setVisibility(View.GONE)
                (findViewById<ImageView>(ViewIds.imgRating2)).setVisibility(View.GONE)
                (findViewById<TextView>(ViewIds.tvRatingCnt)).setVisibility(View.GONE)
            }
        } else {
            (findViewById<TextView>(ViewIds.tvRating)).setVisibility(View.GONE)
            (findViewById<ImageView>(ViewIds.imgRating2)).setVisibility(View.GONE)
            (findViewById<TextView>(ViewIds.tvRatingCnt)).setVisibility(View.GONE)
        }
    }

    private fun showOrderCost() {
        // Destructures the cost record into its amount and type.
        val (orderCost, orderCostType) = orderRecord.orderCostRecord
        // The block is shown only for a known type with a positive amount. Otherwise its
        // visibility is left untouched, so this method never hides it.
        if (orderCostType != OrderCostType.UNKNOWN && orderCost > BigDecimal.ZERO) {
            // The currency and formatter are rebuilt on every one-second call.
            val currency = Currency.fromCode(session.settings.currencyCode)
            val currencyFormatter = SpellerFacade.forDefaultLocale().forCurrency(currency)
            (findViewById<LinearLayout>(ViewIds.llOrderCost)).visibility = View.VISIBLE
            var orderCostText = currencyFormatter.formatShort(orderCost)
            // Only an approximate cost gets the type's sign in front of the amount.
            if (orderCostType == OrderCostType.APPROXIMATE) orderCostText = orderCostType.sign + orderCostText
            (findViewById<TextView>(ViewIds.tvOrderCost)).text = orderCostText
        }
    }

    /**
     * Отображает содержимое полей заказа в зависимости от его статуса
     */
    fun refreshTimer() {
        // State 6 gets the live view; every other state shows the waiting text and the back-arrow
        // icon on each tick.
        if (session.clientState.state == 6) {

            // On the first tick in state 6 all fields are refilled, the button text is set and the
            // icon is removed; the flag keeps this from repeating every second.
            if (!tariffLabelSet) {
                // Заполняем данные по заказу
                fillOrderFields()
                // Устанавливаем метку для кнопки
                (findViewById<Button>(ViewIds.btnLeft)).setText("Такcометр")
                // LEFT BUTTON
                (findViewById<Button>(ViewIds.btnLeft)).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                tariffLabelSet = true
            }
            // Read before updateEkipInPlace, which is called on every tick in this state.
            val distToOrder = session.gpsMeter.getDistToOrder()
            session.gpsMeter.updateEkipInPlace()
            // The live distance replaces the static one only while no tariff is set and the
            // distance is positive, e.g. 1530 shows "1.5км. ". Otherwise only the address follows
            // the caption.
            if (!prefs.tariffSet && distToOrder>0) {
                (findViewById<TextView>(ViewIds.tvFrom)).setText(fromLabel + DecimalFormat("#.#").format(distToOrder / 1000.toDouble()) + "км. " + orderRecord.from) // Задаем наш вариант надписи
            } else {
                (findViewById<TextView>(ViewIds.tvFrom)).setText(fromLabel + " " + orderRecord.from) // Возвращаем пустое значение дистанции
            }
            // Заполняем поле Таймер текущим значением
            (findViewById<TextView>(ViewIds.tvTimer)).setText("Таймер: " + formatElapsed(session.gpsMeter.getWaitTimeLeft().time))
        } else {
            (findViewById<TextView>(ViewIds.tvTimer)).setText("Таймер: Ждите подтверждения заказа")
            (findViewById<Button>(ViewIds.btnLeft)).setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.prev_32x8), null, null, null)
        }

        // Refreshed once per tick along with the fields.
        statusBar.refresh()

        // Runs in both branches, so the cost block can appear as soon as the order gets a known
        // positive cost.
        showOrderCost()
    }


    /**
     * Переопределяем, чтобы событие нажатия кнопок Назад и Домой не передавалось дальше,
     * закрывая приложение
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes Back and Home, so the default handling, which would finish this
        // screen, does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onStart() {
        // This is paired with the unregister call in onStop, so the receiver is only active while
        // the screen is started.
        this.statusBar.registerBatteryReceiver(this)
        super.onStart()
    }

    override fun onStop() {
        logger.debug("CatchError 27 OldState = " + session.clientState.state + ",OldSubState = " + session.clientState.subState)
        this.statusBar.unregisterBatteryReceiver(this)
        super.onStop()
    }

    override fun onDestroy() {
        logger.debug("CatchError 28 OldState = " + session.clientState.state + ",OldSubState = " + session.clientState.subState)

        super.onDestroy()
        (findViewById<LinearLayout>(ViewIds.parentLayout)).removeView(statusBar)
        // Cancelling stops further ticks from posting refreshes to a destroyed activity.
        if (timer != null) timer!!.cancel()
        // Dismissing keeps the dialog's window from outliving the activity.
        if (waitDialog != null) {
            waitDialog!!.dismiss()
        }
    }

    /**
     * Converts milliseconds to "MM:SS сек.", e.g. 125000 gives rm=2 and rs=5, so "02:05 сек.".
     */
    fun formatElapsed(elapsed: Long): String {
        val rm = (elapsed / 1000 / 60).toInt()
        // Division truncates toward zero, so -125000 gives rm=-2 and rs=-5. Absolute values build
        // "02:05" and the sign is added back at the end.
        val rs = ((elapsed - (rm.toLong() * 1000 * 60)) / 1000).toInt()
        // An hour or more either way, e.g. 3600000 giving rm=60, returns the fixed message
        // instead.
        if (Math.abs(rm) >= 60) return "Прошло больше часа"

        var sm = Math.abs(rm).toString()
        var ss = Math.abs(rs).toString()

        if (sm.length == 1) {
            sm = "0$sm"
        }
        if (ss.length == 1) {
            ss = "0$ss"
        }

        var r = "$sm:$ss сек."

        // The sign follows elapsed, not the rounded parts, so -500 gives "-00:00 сек.".
        if (elapsed < 0) {
            r = "-$r"
        }
        return r
    }

}
