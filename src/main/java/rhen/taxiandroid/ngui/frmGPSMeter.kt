/*
 * Runs the taxi meter screen for the current order, drawing cost, distance, time and tariff from
 * session.gpsMeter and steering the trip through its states with the left and right buttons.
 * onCreate binds the layout and listeners, builds the wait-mode dialog, draws totals and buttons
 * and then starts a one-second timer task. The right button moves the meter from none to active
 * (after address, GPS and tariff checks, possibly through the tariff picker's result) and between
 * active and pause; the left button finishes a paused trip and announces its cost. In sub-state 9
 * the left button goes on to askFiscalCheck, then finishTrip, then the rating screen, whose result
 * completes the order in onActivityResult. updateButtons refreshes the shared gpsState field that
 * the click handlers and visibility helpers read, and updateTotals relies on waitModeDialog and
 * statusBar being built first.
 */
package rhen.taxiandroid.ngui

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.LocationManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.format.DateUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import java.io.BufferedInputStream
import java.io.FileInputStream
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.MessageFormat
import java.util.Date
import java.util.Timer
import java.util.UUID
import app.money.Currency
import app.gps.meter.GpsMeter.GpsState
import app.gps.meter.GpsMeter.GpsSignal
import app.gps.trip.GpsTripTracker
import app.money.MoneyFormatter
import app.money.SpellerFacade
import org.slf4j.LoggerFactory
import kotlinx.android.synthetic.main.frmgpsmeter.*
import lime.taxi.driver.id175.R
import rhen.taxiandroid.protocol.AddressRecord
import rhen.taxiandroid.protocol.TariffCond
import rhen.taxiandroid.protocol.Tarificator
import rhen.taxiandroid.protocol.tariff.TaxometrTariff
import rhen.taxiandroid.system.Base64Coder
import rhen.taxiandroid.system.SoundPlayer
import rhen.taxiandroid.system.task.FiscalCheckTask
import rhen.taxiandroid.system.task.ProgressAsyncTask
import rhen.taxiandroid.system.task.ProgressTaskHandler
import rhen.taxiandroid.system.task.ResultCallback

class frmGPSMeter : BaseActivity(), ResultCallback {
    /**
     * Created in onCreate and handed to taskRunner, which shows it while its task runs.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * onDestroy cancels the task this handler still holds, if it is not already cancelled.
     */
    var taskRunner: ProgressTaskHandler? = null
    /**
     * Set to true by onResult when the receipt task is cancelled or answers with status 3; nothing
     * in this class sets it back to false.
     */
    var fiscalFailed = false
    /**
     * Each listener is one instance bound to this activity, created with the field and attached to
     * its button in onCreate.
     */
    private val waitClickListener = GpsMeterToggleListener(this)
    private val fiscalClickListener = FiscalClickListener(this)
    private val addPointClickListener = TripActionClickListener(this)
    private val startWaitClickListener = StartInWaitModeListener(this)
    /**
     * Read from the launch intent in onCreate. When true, onCreate presses Start itself, and
     * startWaitPrompt picks wait mode from the tariff instead of asking.
     */
    var autoRun = false
    /**
     * Cached copy of the meter state, refreshed only by updateButtons and onCreate; the click
     * handlers call updateButtons first so their branches test the current state.
     */
    private var gpsState: GpsState? = null
    var lastDate: Date? = null
    /**
     * Read only by startWaitPrompt here: when true and the autoRun path does not apply, the
     * paid-wait dialog is shown instead of starting straight away.
     */
    var waitPrompt = false
    lateinit var statusBar: StatusBarView
    private var timer: Timer? = null
    lateinit var gpsMeter: GpsTripTracker
    /**
     * Captured from tvTotalCost in onCreate so updateTotals can restore the theme's colour after
     * showing orange or black.
     */
    private var defaultTextColor = 0
    lateinit var appListAdapter: AppChooserAdapter
    /**
     * Built lazily by startWaitPrompt on first need and dismissed in onDestroy.
     */
    private var paidWaitDialog: AlertDialog? = null
    /**
     * Built in onCreate before the first updateTotals call, which dereferences it with !!; a call
     * before that would throw.
     */
    private var waitModeDialog: AlertDialog? = null
    lateinit var soundPlayer: SoundPlayer


    val logger = LoggerFactory.getLogger(frmGPSMeter::class.java)
    fun finishTrip() {
        // Clears the meter's finishing flag first, then chooses between the rating screen and
        // direct completion.
        gpsMeter.setFinishing(false)
        // The rating screen opens whenever askRating is set, whatever the order id. Only
        // when it is unset is the order completed here without a rating.
        if ((prefs.askRating && gpsMeter.getOrderId() > 0)
            || !prefs.askRating
        ) {
            if (prefs.askRating) {
                val intent = Intent().setClass(this, frmRating::class.java)
                // The rating result comes back to onActivityResult, which rates and then completes
                // the order.
                startActivityForResult(intent, rateRequestCode)
            } else {
                session.completeOrder()
            }
        } else {
            val intent = Intent().setClass(this, frmRating::class.java)
            startActivityForResult(intent, rateRequestCode)
        }
    }

    /**
     * Passes when the crew is in place or no tariff is chosen yet (idx -1); only a chosen tariff
     * away from the address shows the warning and returns false.
     */
    private fun checkAtAddress(): Boolean {
        // Refreshes the address check before isEkipInPlace reads its result.
        session.gpsMeter.updateEkipInPlace()
        if (!session.gpsMeter.isEkipInPlace() && gpsMeter.getActiveTariff().idx != -1) {
            session.showMessage(
                "Внимание!!!", "Вы находитесь не по адресу!"
            )
            return false
        }
        return true
    }

    private fun startTimer() {
        // The first run is immediate and then one every 1000 ms on the Timer's own thread;
        // onDestroy cancels it.
        timer = Timer()
        timer!!.schedule(GpsMeterTimerTask(this), 0, 1000)
    }

    fun updateButtons() {
        // Refreshed here so updateAddButton and updateWaitingButton, called further down, read the
        // same state as the branches below.
        gpsState = gpsMeter.getState()

        // если таксометр остановлен
        if (gpsState == GpsState.none) {
            this.btnRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
            // In the stopped state the left button depends on the sub-state; with none of 6, 7, 8,
            // 9 and state other than 0, its text and icon stay as they were.
            if (session.clientState.subState == 7 || session.clientState.subState == 6
            ) {
                btnLeft.text = "К заказу"
                btnLeft.setCompoundDrawablesWithIntrinsicBounds(
                    this.resources.getDrawable(
                        R.drawable.prev_24x8
                    ), null, null, null
                )
            } else if (session.clientState.subState == 8) {
                btnLeft.text = "Маршрут"
                btnLeft.setCompoundDrawablesWithIntrinsicBounds(
                    this.resources.getDrawable(R.drawable.route_small),
                    null, null, null
                )
            } else if (session.clientState.subState == 9) {
                btnLeft.text = "Назад"
                btnLeft.setCompoundDrawablesWithIntrinsicBounds(
                    this.resources.getDrawable(R.drawable.prev_24x8),
                    null, null, null
                )
                // In sub-state 9 the Start button may be disabled for an order that is already
                // completed.
                updateRightButton()
            } else if (session.clientState
                    .state == 0
            ) {
                btnLeft.text = "Маршрут"
                btnLeft.setCompoundDrawablesWithIntrinsicBounds(
                    this.resources.getDrawable(R.drawable.route_small),
                    null, null, null
                )
            }
            btnRight.text = "Старт"
            btnRight.setCompoundDrawablesWithIntrinsicBounds(
                resources.getDrawable(R.drawable.play_24x8),
                null,
                null,
                null
            )
        }

        // если таксометр включеи
        if (gpsState == GpsState.active) {
            this.btnRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
            btnLeft.text = "Маршрут"
            btnLeft.setCompoundDrawablesWithIntrinsicBounds(
                this.resources.getDrawable(R.drawable.route_small),
                null, null, null
            )
            btnRight.text = "Пауза"
            btnRight.setCompoundDrawablesWithIntrinsicBounds(
                resources.getDrawable(R.drawable.pause_24x8),
                null,
                null,
                null
            )
            btnRight.isEnabled = true
        }

        // если таксометр стоит на паузе
        if (gpsState == GpsState.pause) {
            // The smaller size leaves room for the longer "resume" label on one line.
            this.btnRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            btnLeft.text = "Стоп"
            val dr =
                this.resources.getDrawable(R.drawable.stop_24x8)
            btnLeft.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null)
            btnRight.maxLines = 1
            btnRight.text = "Продолжить"
            btnRight.setCompoundDrawablesWithIntrinsicBounds(
                resources.getDrawable(R.drawable.resume_24x8),
                null,
                null,
                null
            )
            // Resume is disabled under the same rule as Start in sub-state 9: same order as the
            // last completed one and restart allowed.
            updateRightButton()
        }
        updateAddButton()
        updateWaitingButton()
        // && binds tighter than ||, so the third row hides when the meter is stopped, or when both
        // the add-point and waiting buttons are invisible.
        if (gpsMeter.getState() == GpsState.none
            || this.btnGpsPointAdd!!.visibility == View.INVISIBLE
            && this.btnWaiting!!.visibility == View.INVISIBLE
        ) {
            this.llBtnThirdRow!!.visibility = View.GONE
        } else {
            this.llBtnThirdRow!!.visibility = View.VISIBLE
        }
        // The receipt button shows only when stopped in sub-state 9 with fiscal printing on; it
        // stays visible but disabled until the fiscal service reports ready.
        if (gpsMeter.getState() == GpsState.none && session
                .clientState
                .subState == 9 && session.isFiscalEnabled()
        ) {
            this.btnFiscal!!.visibility = View.VISIBLE
            this.btnFiscal!!.isEnabled = session.isFiscalReady()
        } else {
            this.btnFiscal!!.visibility = View.INVISIBLE
        }
        // Must run after the receipt button's visibility is set, since the fourth-row check below
        // reads both buttons.
        updateWaitButton()
        // the fourth row is absent in some layouts
        if (this.llBtnFourthRow != null) {
            if (this.btnFiscal!!.visibility == View.INVISIBLE
                && this.btnStartInWaitMode!!.visibility == View.INVISIBLE
            ) {
                this.llBtnFourthRow!!.visibility = View.GONE
            } else {
                this.llBtnFourthRow!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Shows the add-point button only while active, and only if the tariff grid has both polygons
     * and a non-empty tariffing matrix, or if any tariff condition has a route-change cost. With
     * polygons but an empty matrix, it falls through to the route-cost check.
     */
    private fun updateAddButton() {
        if (gpsState == GpsState.active) {

            //show add points button only if tariff grid has zones, or tariff defines a route cost
            val tariff =
                gpsMeter.getTariff()
            if (tariff != null) {
                val gpsTariffGrid =
                    tariff.gpsTariffGrid
                if (gpsTariffGrid.polygonList.isNotEmpty()) {
                    // The tariff is read again from the meter; if it became null since the check
                    // above, this throws instead of hiding the button.
                    val taxometrTariff =
                        gpsMeter.getTariff()
                            ?: throw NullPointerException()
                    val gpsTariffGrid1 =
                        taxometrTariff.gpsTariffGrid
                    if (gpsTariffGrid1.tariffingMatrix.isNotEmpty()) {
                        this.btnGpsPointAdd!!.visibility = View.VISIBLE
                        return
                    }
                }
                val taxometrTariff =
                    gpsMeter.getTariff()
                        ?: throw NullPointerException()
                val tariffcondList: List<TariffCond> =
                    taxometrTariff.tariffcondList
                val routeCostDefined =
                    hasRouteCost(tariffcondList)
                if (routeCostDefined) {
                    this.btnGpsPointAdd!!.visibility = View.VISIBLE
                    return
                }
            }
        }
        // Reached in every case where neither rule returned early, including a null tariff or a
        // state other than active.
        this.btnGpsPointAdd!!.visibility = View.INVISIBLE
    }

    /**
     * Example: last completed order 123, meter order 123 and restart setting on gives a disabled
     * button; any other order id, or the setting off, enables it.
     */
    private fun updateRightButton() {
        val lastOrder = prefs.getLastCompletedOrder()
        val restarted = lastOrder == gpsMeter.getOrderId()
        btnRight.isEnabled = !(restarted && prefs.isRestartTaxometer())
    }

    private fun updateWaitButton() {
        // Hidden while running or paused and in sub-state 9. Otherwise an option of 0 hides it,
        // and its enabled state follows the order's wait-time permission even when hidden.
        if ((gpsMeter.getState() != GpsState.none
                    || session.clientState.subState == 9)
        ) {
            this.btnStartInWaitMode!!.visibility = View.INVISIBLE
        } else {
            if (session.settings
                    .startInWaitModeOption()
                == 0
            ) {
                this.btnStartInWaitMode!!.visibility = View.INVISIBLE
            } else {
                this.btnStartInWaitMode!!.visibility = View.VISIBLE
            }
            this.btnStartInWaitMode!!.isEnabled = session
                .clientState
                .orderRecord
                .isCanTaxWaitTime
        }
    }

    private fun updateWaitingButton() {
        // compareTo treats 0.00 as zero, so a waiting cost of any scale equal to zero hides the
        // button, as does any state other than active.
        if (gpsMeter.getActiveTariff()
                .costWaiting.compareTo(BigDecimal.ZERO) == 0
            || this.gpsState != GpsState.active
        ) {
            this.btnWaiting!!.visibility = View.INVISIBLE
        } else {
            this.btnWaiting!!.visibility = View.VISIBLE
            // Posted to the button's message queue, so WaitingButtonUpdater runs on the UI thread
            // after the current layout pass.
            btnWaiting!!.post(WaitingButtonUpdater(this))
        }
    }

    /**
     * Returns the fixed value 180 whatever the meter or order state.
     */
    fun waitLimit(): Int {
        return 180
    }

    /**
     * Redraws the status bar, tariff text, colours, limit line, distance, time and cost, then
     * handles the stand-stopped prompt; every branch of that last step ends with updateButtons, so
     * each call also refreshes the buttons.
     */
    fun updateTotals() {
        statusBar!!.refresh()
        val currency: Currency =
            Currency.fromCode(
            this.session.settings.currencyCode
        )
        val formatter = SpellerFacade.forDefaultLocale().forCurrency(currency)
        val tariff =
            gpsMeter.getActiveTariff()
        fillTariffInfo(formatter, tariff)
        // The green background set here is reset to transparent only when Start is pressed.
        if (session.clientState.subState == 9) {
            this.tvTotalCost!!.setBackgroundColor(resources.getColor(R.color.Green))
        }
        // A bad GPS signal wins over the sub-state 9 black text, and neither case leaves the
        // default colour.
        if (gpsMeter.getGpsSignal() == GpsSignal.BadSignal) {
            this.tvTotalCost!!.setTextColor(resources.getColor(R.color.Orange))
        } else if (session.clientState.subState == 9) {
            this.tvTotalCost!!.setTextColor(resources.getColor(R.color.Black))
        } else {
            this.tvTotalCost!!.setTextColor(defaultTextColor)
        }
        // Starts as the full meter sum; in sub-state 9 with a credit limit it is swapped for
        // payableCost, and the full sum moves into the text line.
        var fullCost =
            gpsMeter.getSum()
        val order = session.clientState.orderRecord
        // compareTo treats 0 and 0.00 the same, so a limit of any scale equal to zero counts as
        // absent.
        val hasFixedLimit = order.maxcredit.compareTo(BigDecimal.ZERO) != 0
        val hasPercentageLimit = order.maxcredit_percent.compareTo(BigDecimal.ZERO) != 0
        if (!hasFixedLimit && !hasPercentageLimit) {
            tvCostFullStr!!.visibility = View.GONE
        } else {
            var text: String

            if (session.clientState.subState == 9) {
                text = MessageFormat.format(
                    "Полная стоимость: {0}.",
                    formatter.formatShort(
                        fullCost
                    )
                )

                fullCost =
                    gpsMeter.payableCost()
            } else {
                text = ""

                // Payment type 1 builds "Оплата по договору" text, the others "Оплата бонусами".
                // Example: limit 500 and 10 percent gives "... до {0} или {1,number,percent}"; 10
                // / 100 rounded to two places is 0.10, shown as 10%.
                if (order.paymenttype == 1) {
                    if (hasFixedLimit) {
                        text = "Оплата по договору до {0}"
                    }
                    if (hasPercentageLimit) {
                        text += if (hasFixedLimit) {
                            " или {1,number,percent}"
                        } else {
                            "Скидка {1,number,percent}"
                        }
                    }
                } else {
                    if (hasFixedLimit) {
                        text = "Оплата бонусами до {0}"
                    }
                    if (hasPercentageLimit) {
                        if (hasFixedLimit) {
                            text += " или {1,number,percent}"
                        } else {
                            text = "Оплата бонусами до {1,number,percent}"
                        }
                    }
                }
                // {0} takes the short-formatted fixed limit and {1} the percentage as a fraction;
                // a pattern that uses only one of them ignores the other argument.
                text = MessageFormat.format(
                    text,
                    formatter.formatShort(
                        order.maxcredit
                    ),
                    order.maxcredit_percent.divide(
                        BigDecimal(100),
                        2,
                        RoundingMode.HALF_UP
                    )
                )
            }
            tvCostFullStr!!.text = text
            tvCostFullStr!!.visibility =
                View.VISIBLE
        }
        // The pattern 0.# shows at most one decimal, so 12.36 is shown as 12.4.
        tvDistance!!.text = MessageFormat.format(
            "Расстояние: {0,number,0.#} км.",
            gpsMeter.getTrip().totalAllDist
        )
        // formatElapsedTime takes seconds, hence the division by 1000: 3 725 000 becomes 3725 s,
        // shown as 1:02:05.
        tvTotalTime!!.text = MessageFormat.format(
            "Время в пути: {0}",
            DateUtils.formatElapsedTime(
                gpsMeter.getAllTimeTrip() / 1000
            )
        )
        tvTotalCost!!.text = formatter.formatAmount(
            fullCost
        )
        // The flag is cleared before the toast and sound, so each tariff change is announced once.
        if (gpsMeter.isTarificatorChanged()) {
            gpsMeter.setTarificatorChanged(false)
            Toast.makeText(this, tariff.name, Toast.LENGTH_LONG).show()
            soundPlayer!!.playTariffChanged()
        }
        // When the meter reports a stand stop outside wait mode, the dialog is shown and the flag
        // cleared; in wait mode, or with no stop, an open dialog is dismissed.
        if (gpsMeter.isStandStopped()) {
            if (!gpsMeter.isWaitMode()) {
                if (!waitModeDialog!!.isShowing) {
                    waitModeDialog!!.show()
                    gpsMeter.setStandStopped(false)
                    updateButtons()
                } else {
                    updateButtons()
                }
            } else {
                if (waitModeDialog!!.isShowing) {
                    waitModeDialog!!.dismiss()
                }
                updateButtons()
            }
        } else {
            if (waitModeDialog!!.isShowing) {
                waitModeDialog!!.dismiss()
            }
            updateButtons()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each branch needs RESULT_OK. The alarm is sent with -2 as the second argument, and it is
        // tracked only when sending returns true.
        if (resultCode == RESULT_OK && requestCode == alarmRequestCode) {
            if (session.sendMessageToServer(
                    true,
                    -2,
                    "ТРЕВОГА! ПРОШУ ПОМОЩИ!!!"
                )
            ) {
                session.tracker.trackAlarm()
            }
        }
        if (resultCode == RESULT_OK && requestCode == tariffRequestCode) {
            // With no data the index is null, so no tariff matches and the trip does not start; an
            // extra that is missing gives -1.
            val idx =
                if (data != null) data.getIntExtra("idx", -1) else null
            //find the tariff chosen and assign it to the gpsMeter
            val tariffs: ArrayList<TaxometrTariff> =
                prefs.tariffs
            // The loop does not stop at the first match, so every tariff sharing that idx is set
            // and started in turn. This path starts the trip without the wait prompt.
            for (testTariff in tariffs) {
                if (testTariff.idx == idx) {
                    gpsMeter.setTariff(testTariff)
                    gpsMeter.startTrip()
                    updateButtons()
                }
            }
        }
        if (resultCode == RESULT_OK && requestCode == rateRequestCode) {
            // A result without data rates the order 0 before completing it.
            var rate = 0
            if (data != null) {
                rate = data.getIntExtra("rate", 0)
            }
            session.rateOrder(gpsMeter.getOrderId(), rate)
            session.completeOrder()
        }
        // This request code is not issued anywhere in this class; a successful result for it runs
        // finishTrip.
        if (resultCode == RESULT_OK && requestCode == startRequestCode) {
            finishTrip()
        }
    }

    fun onClickBtnAlarm(view: View) {
        // Opens the confirmation screen; only an OK result sends the alarm, in onActivityResult.
        val intent = Intent(baseContext, frmConfirmation::class.java)
            .putExtra("namebutton", "ТРЕВОГА")
            .putExtra("text", "ВЫ УВЕРЕНЫ ?")
            .putExtra("iconid", R.drawable.alarm_32x8)
            .putExtra("visiblebtn", true)
        startActivityForResult(intent, alarmRequestCode)
    }

    fun onClickBtnLeft(view: View) {
        updateButtons()
        // Checks run in order, and the first two return early: sub-state 9 goes to the receipt
        // question, and sub-states 6 and 7 go back to the order screen.
        if (gpsState == GpsState.none
            && session.clientState.subState == 9
        ) {
            askFiscalCheck()
            return
        }
        if (gpsState == GpsState.none &&
            (session.clientState
                .subState == 7 || session
                .clientState
                .subState == 6)
        ) {
            logger.debug(
                "CatchError 24 OldState = " + session.clientState.state +
                        ",OldSubState = " + session.clientState.subState
            )
            session.closeAllAndShowTemp(
                session.clientState
                    .state,
                session.clientState.subState
            )
            return
        }
        // Active or state 0 opens the address chooser with the order's addresses packed into one
        // string. This branch does not return, so the pause check below still runs.
        if (gpsState == GpsState.active
            || session.clientState
                .state == 0
        ) {
            val adrStr =
                AddressRecord.packToStr(
                    session.clientState
                        .orderRecord.addressList, Base64Coder.getOrCreateInstance()
                )
            startActivity(
                Intent(baseContext, frmChooseAddress::class.java)
                    .putExtra("adrlist", adrStr)
            )
        }
        if (gpsState == GpsState.pause) {
            setPauseView(false)
            // A new trip UUID is saved before the meter finishes the trip, so the finished trip is
            // kept under a fresh id.
            prefs.saveTripUuid(
                UUID.randomUUID().toString()
            )
            gpsMeter.finishTrip()
            val fullCost =
                gpsMeter.getSum()
            val emulatedCost =
                gpsMeter.payableCost()
            // Both the full sum and the payable cost are passed, so the announcement can voice
            // both.
            soundPlayer!!.announceCostAsync(
                fullCost, emulatedCost,
                session.settings.currencyCode
            )
            updateTotals()
        }
        updateButtons()
    }

    fun onClickBtnMenu(view: View) {
        startActivity(
            Intent(baseContext, frmGpsMeterMenu::class.java)
        )
    }

    /**
     * The view is nullable because onCreate calls this with null when autoRun is set.
     */
    fun onClickBtnRight(view: View?) {
        updateButtons()
        if (gpsState == GpsState.none) {
            // The address check comes before the GPS check, so a crew away from the address never
            // sees the GPS dialog.
            if (!checkAtAddress()) return
            val locationManager =
                getSystemService(LOCATION_SERVICE) as LocationManager
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Включите GPS")
                    .setMessage("На вашем устройстве выключен GPS. Для продолжения работы включите его в настройках устройства.")
                    .setPositiveButton(android.R.string.ok, null).show()
                return
            }
            // With no tariff chosen, a single tariff is used directly and several open the picker,
            // whose result starts the trip in onActivityResult; an empty list does nothing.
            if (gpsMeter.getActiveTariff().idx == -1) {
                val typeList: ArrayList<TaxometrTariff> = prefs.tariffs
                if (typeList.size != 0) {
                    if (typeList.size == 1) {
                        gpsMeter.setTariff(typeList[0])
                        startWaitPrompt()
                    } else {
                        startActivityForResult(
                            Intent(this, frmButtonList::class.java),
                            tariffRequestCode
                        )
                    }
                }
            } else {
                startWaitPrompt()
            }
            // The background is cleared even when the picker is still open and the trip has not
            // started.
            tvTotalCost!!.setBackgroundColor(Color.TRANSPARENT)
        } else if (gpsState == GpsState.active) {
            setPauseView(true)
            gpsMeter.pauseTrip()
        } else if (gpsState == GpsState.pause) {
            setPauseView(false)
            gpsMeter.startTrip()
        }
        updateButtons()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // The keyguard window type is set only below Ice Cream Sandwich.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) window.setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG)
        super.onAttachedToWindow()

        super.onCreate(savedInstanceState)

        // The theme is chosen from the day or night preference before setContentView, so the
        // layout is inflated with it.
        if (prefs.isDayTheme) {
            setTheme(R.style.DayTheme)
        } else {
            setTheme(R.style.NightTheme)
        }
        autoRun = intent.getBooleanExtra(
            TAXOMETER_PARAM_AUTO_RUN, false
        )
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)

        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_PROGRESS)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.frmgpsmeter)

        // The synthetic view properties resolve only after setContentView, so listener wiring has
        // to follow it.
        this.btnFiscal!!.setOnClickListener(fiscalClickListener)
        this.btnLeft!!.maxLines = 1
        this.btnRight!!.maxLines = 1
        val colorStates = tvTotalCost!!.textColors
        defaultTextColor = colorStates.defaultColor
        btnWaiting!!.setOnClickListener(waitClickListener)
        btnGpsPointAdd!!.setOnClickListener(addPointClickListener)
        btnStartInWaitMode!!.setOnClickListener(startWaitClickListener)
        lastDate = null
        soundPlayer =
            TaxiApplication.getInstance().soundPlayer
        progressDialog = ProgressDialog(this)
        taskRunner = ProgressTaskHandler(this, progressDialog!!)
        // Must come before updateTotals below, which uses waitModeDialog with !!.
        createWaitModeDialog()
        gpsMeter = session.gpsMeter
        gpsState = gpsMeter.getState()
        // The logo file name is the meter's last info string; a missing or unreadable file gives a
        // null bitmap and an empty image.
        imgLogo!!.setImageBitmap(
            loadRemoteLogo(
                gpsMeter.getLastInfo()
            )
        )
        // Restores the pause view when the screen is recreated while the meter is paused.
        if (gpsState == GpsState.pause) {
            setPauseView(true)
        }
        // Built before updateTotals, which refreshes it as its first step.
        statusBar = StatusBarView(this)
        parentLayout!!.addView(statusBar)
        updateTotals()
        updateButtons()
        startTimer()
        if (autoRun) { //start metering
            onClickBtnRight(null)
        }
        appListAdapter = AppChooserAdapter.buildAdapter(
            this,
            session
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        parentLayout!!.removeView(statusBar)
        // Stops the one-second task so it does not run after the activity is gone.
        if (timer != null) timer!!.cancel()
        paidWaitDialog?.dismiss()
        waitModeDialog?.dismiss()
        val task: AsyncTask<*, *, *>? = taskRunner!!.task
        if (task != null && !task.isCancelled) {
            task.cancel(true)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back, Home and Search are consumed and do nothing, so the meter screen cannot be left
        // with them; other keys get the default handling.
        return if (keyCode != KeyEvent.KEYCODE_BACK
            && keyCode != KeyEvent.KEYCODE_HOME
            && keyCode != KeyEvent.KEYCODE_SEARCH
        ) super.onKeyDown(keyCode, event) else true
    }

    override fun onResume() {
        super.onResume()
        soundPlayer.setEnabled(true)
    }

    public override fun onStart() {
        // Registered here and removed in onStop, so battery updates reach the status bar only
        // while the screen is started.
        statusBar.registerBatteryReceiver(this)
        super.onStart()
    }

    public override fun onStop() {
        statusBar.unregisterBatteryReceiver(this)
        super.onStop()
    }

    private fun startWaitPrompt() {
        // With autoRun and a wait-time order, wait mode follows the tariff's waiting cost with no
        // dialog. Otherwise waitPrompt shows the paid-wait dialog, and in all other cases metering
        // starts without wait mode.
        if (session.clientState.orderRecord.isCanTaxWaitTime && autoRun) {
            if (gpsMeter.getTrip().activeTarificator!!.costWaiting.compareTo(
                    BigDecimal.ZERO
                ) != 0
            ) {
                applyWaitMode(true)
            } else {
                applyWaitMode(false)
            }
        } else if (waitPrompt) {
            //ask if we should start paid waiting
            if (paidWaitDialog == null) createPaidWaitDialog()
            paidWaitDialog!!.show()
        } else {
            //start metering
            applyWaitMode(false)
        }
    }

    fun askFiscalCheck() {
        // The question is asked only when fiscal printing is on, ready and needs confirmation;
        // otherwise the trip finishes straight away.
        if (!session.isFiscalEnabled() || !session.isFiscalReady()
            || !session.isFiscalConfirmNeeded()
        ) {
            finishTrip()
            return
        }
        // Cancel only closes the dialog, leaving the trip unfinished; Yes and No are handled by
        // their listeners.
        AlertDialog.Builder(this)
            .setTitle("Внимание")
            .setMessage("Сформировать чек ?")
            .setPositiveButton("Да", FiscalReceiptYesListener(this))
            .setNegativeButton("Нет", GpsMeterDismissListener(this))
            .setNeutralButton("Отмена") { dialog, _ -> dialog.dismiss() }
            .show()
    }

    fun createWaitModeDialog() {
        val builder = AlertDialog.Builder(this)
        // The positive button is labelled Cancel and the negative button "Отключить" (turn off)
        // turns wait mode off, each through its own listener.
        builder.setMessage("Вы начали движение. Отключить режим ожидания?")
            .setCancelable(true)
            .setPositiveButton("Отмена", GpsMeterConfirmListener(this))
            .setNegativeButton("Отключить", GpsMeterStopListener(this))
        waitModeDialog = builder.create()
    }

    fun createPaidWaitDialog() {
        val builder = AlertDialog.Builder(this)
        // The positive button is labelled Cancel and only closes the dialog; the negative button
        // "Запустить" (start) starts paid waiting through its listener.
        builder.setMessage("Бесплатное время ожидания вышло. Запустить таксометр в режиме платного ожидания?")
            .setCancelable(true)
            .setPositiveButton("Отмена") { dialog, _ -> dialog.dismiss() }
            .setNegativeButton("Запустить", PaidWaitStartListener(this))
        paidWaitDialog = builder.create()
    }

    private fun applyWaitMode(applyWaitMode: Boolean) {
        // The wait flag is set before startTrip so the trip begins in the chosen mode.
        gpsMeter.setWaitBeforeTrip(applyWaitMode)
        gpsMeter.startTrip()
        updateButtons()
    }

    private fun showMessage(title: String, message: String) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("ОК") { dialog, _ -> dialog.dismiss() }.show()
    }

    /**
     * Загрузка картинки логотипа из файла
     */
    fun loadRemoteLogo(remoteId: String?): Bitmap? {
        // The path joins filesDir directly to "logo/", so filesDir has to end with a separator.
        // Any failure, including a missing file or a null remoteId, is logged and gives null.
        val filePath = "${prefs.filesDir}logo/$remoteId"
        try {
            val file = FileInputStream(filePath)
            val bis = BufferedInputStream(file)
            val image = BitmapFactory.decodeStream(bis)
            bis.close()
            file.close()
            return image
        } catch (e: Throwable) {
            logger.error("getRemoteImage: $filePath", e)
            return null
        }
    }

    private fun setPauseView(onPause: Boolean) {
        // The pause label and the tariff block share one place: one is shown while the other is
        // hidden.
        if (onPause) {
            tvPause!!.visibility = View.VISIBLE
            llTariff!!.visibility = View.INVISIBLE
        } else {
            tvPause!!.visibility = View.INVISIBLE
            llTariff!!.visibility = View.VISIBLE
        }
    }

    private fun fillTariffInfo(
        formatter: MoneyFormatter,
        tariff: Tarificator
    ) {
        // If the tariff has no caption, one is built from the per-km cost, the per-minute cost and
        // the payment type. The placeholders in either caption are then replaced; for example
        // costidle 300 gives %wait% 5 (300 / 60 = 5.00, which decFmt prints as 5) and %waith% 300.
        val paymentType = session.clientState.orderRecord.paymenttype
        var tarifCaption: String? = tariff.taxCaption
        if (tarifCaption == null || tarifCaption == "") {
            tarifCaption = MessageFormat.format(
                "{0}/км\n{1}/мин\nОплата: {2}", formatter.formatShort(
                    tariff.costkm
                ), formatter.formatShort(
                    tariff
                        .costidle.divide(
                        BigDecimal(60),
                        2, RoundingMode.HALF_UP
                    )
                ), paymentTypeName(
                    paymentType
                )
            )
        }
        // Replacing %wait% first does not touch %waith%, since that token does not contain the
        // string %wait%.
        tarifCaption = tarifCaption!!.replace("%dv%", "" + decFmt.format(tariff.costkm))
        tarifCaption = tarifCaption.replace(
            "%wait%",
            "" + decFmt.format(tariff.costidle.divide(BigDecimal(60), 2, RoundingMode.HALF_UP))
        )
        tarifCaption = tarifCaption.replace(
            "%waith%",
            "" + decFmt.format(tariff.costidle)
        )
        tarifCaption = tarifCaption.replace(
            "%pos%",
            "" + decFmt.format(tariff.costposad)
        )
        tarifCaption = tarifCaption.replace(
            "%min%",
            "" + decFmt.format(tariff.mincost)
        )
        tarifCaption = tarifCaption.replace(
            "%free%",
            "" + decFmt.format(tariff.maxFreeStandTime)
        )
        tarifCaption = tarifCaption.replace(
            "%paytype%",
            "" + paymentTypeName(paymentType)
        )
        // Removing carriage returns keeps Windows line endings from showing as extra breaks in the
        // text view.
        tarifCaption = tarifCaption.replace("\r", "")
        tvTarifMove!!.text = tarifCaption
        tvTarifName!!.text = tariff.name
    }

    /**
     * Only FiscalCheckTask results are handled. A task that was not cancelled and whose status is
     * not 3 opens frmNews (show type 7) at the receipt URL and stores that URL on the order. A
     * cancelled task or status 3 shows an error toast and sets fiscalFailed.
     */
    override fun onResult(task: ProgressAsyncTask) {
        if (task is FiscalCheckTask) {
            if (!task.isCancelled) {
                if (task.response!!.status
                    != 3
                ) {
                    startActivity(
                        Intent(this, frmNews::class.java)
                            .putExtra(
                                "showtype",
                                7
                            )
                            .putExtra(
                                "webpath",
                                task.response!!.url
                            )
                    )
                    session.clientState.orderRecord.fiscalUrl = task.response!!.url
                    return
                }
            }
            Toast.makeText(
                this, "Ошибка при формировании чека",
                Toast.LENGTH_SHORT
            ).show()
            fiscalFailed = true
        }
    }

    companion object {
        const val TAXOMETER_PARAM_AUTO_RUN = "param_auto_run"
        /**
         * The request codes differ from each other so onActivityResult can tell the results apart.
         */
        private const val tariffRequestCode = 1
        private const val alarmRequestCode = 2
        private const val rateRequestCode = 4
        private const val startRequestCode = 5
        /**
         * The pattern 0.## drops trailing zeros: 5.00 prints as 5 and 2.50 as 2.5.
         */
        private val decFmt = DecimalFormat("0.##")

        /** Payment type of the order as the tariff caption shows it (OrderRecord.PAYMENTTYPE_*). */
        private fun paymentTypeName(paymentType: Int): String = when (paymentType) {
            1 -> "по договору"
            2 -> "картой"
            else -> "наличными"
        }
        /**
         * Returns true at the first condition whose route-change cost is not zero (of any scale,
         * such as 0.00). An empty list gives false.
         */
        private fun hasRouteCost(tariffCondList: List<TariffCond>): Boolean {
            // Runs through the list in order and stops at the first match.
            val iterator = tariffCondList.iterator()
            while (iterator.hasNext()) {
                val tariffCond: TariffCond = iterator.next()
                if (tariffCond.tarificator.costChangeRoute.compareTo(BigDecimal.ZERO) != 0) {
                    return true
                }
            }
            return false
        }
    }
}
