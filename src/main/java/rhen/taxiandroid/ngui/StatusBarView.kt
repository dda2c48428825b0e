/*
 * Status strip that draws GPS signal and satellite count, connection state, the clock, battery,
 * queued reservations and the dynamic coefficient. refresh redraws everything from the hosting
 * BaseActivity's session and this view's settings. init calls refresh once, and listeners call it
 * again after taps. Battery state is stored through the companion setters and drawn on the next
 * refresh. The host must call registerBatteryReceiver and unregisterBatteryReceiver in pairs on
 * the same context.
 */
package rhen.taxiandroid.ngui

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.gps.meter.GpsMeter
import lime.taxi.driver.id175.R
import rhen.taxiandroid.protocol.OrderRecord
import rhen.taxiandroid.system.ServerTime
import rhen.taxiandroid.system.SoundPlayer
import rhen.taxiandroid.system.TaxiSettings
import java.text.DecimalFormat
import java.util.Calendar

class StatusBarView(context: Context) : RelativeLayout(context) {
    private var batteryLevel: Int = 0
    private var batteryPlugged = false
    /**
     * Reservation count seen at the previous refresh; a rise above it plays the sound.
     */
    private var lastPredvarCount: Int = 0
    private val notifier: SoundPlayer
    private val prefs: TaxiSettings
    /**
     * init sets this false before the first refresh, so the initial count plays no sound; refresh
     * sets it true at its end.
     */
    private var ready: Boolean = true
    /**
     * Created along with the view, but it only receives broadcasts between the register and
     * unregister calls.
     */
    private val batteryReceiver = BatteryReceiver(this)

    init {
        this.prefs = (getContext().applicationContext as TaxiApplication).prefs
        this.notifier = TaxiApplication.getInstance().soundPlayer
        init()
    }

    fun unregisterBatteryReceiver(context: Context) {
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered on
        // this context.
        context.unregisterReceiver(batteryReceiver)
    }

    fun registerBatteryReceiver(context: Context) {
        val batteryLevelFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at
        // once, along with later changes.
        context.registerReceiver(batteryReceiver, batteryLevelFilter)
    }

    private fun init() {
        (getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.statusbar, this)
        findViewById<RelativeLayout>(ViewIds.rlPredvar).setOnClickListener(PredvarClickListener(this))
        (findViewById<LinearLayout>(ViewIds.llRating)).setOnClickListener(RatingClickListener(this))
        ready = false
        refresh()
    }

    fun refresh() {
        // The cast requires the view to sit in a BaseActivity; any other context throws
        // ClassCastException.
        val session = (context as BaseActivity).session
        val r = resources
        if (session.gpsMeter.getGpsSignal() == GpsMeter.GpsSignal.GoodSignal) {
            (findViewById<ImageView>(ViewIds.imgSatellite)).setImageResource(R.drawable.satellite_black)
        } else {
            (findViewById<ImageView>(ViewIds.imgSatellite)).setImageResource(R.drawable.satellite_red)
        }
        // Counts of 10 and up get 11sp text with 16dp top padding instead of 14sp and 13dp;
        // applyDimension turns dp into pixels for this screen's density.
        if (session.gpsMeter.getSatelliteCount() < 10) {
            (findViewById<TextView>(ViewIds.tvSatCount)).setTextSize(14f)
            (findViewById<TextView>(ViewIds.tvSatCount)).setPadding(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22f, r.displayMetrics).toInt(),
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13f, r.displayMetrics).toInt(),
                    0, 0)
        } else {
            (findViewById<TextView>(ViewIds.tvSatCount)).setTextSize(11f)
            (findViewById<TextView>(ViewIds.tvSatCount)).setPadding(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22f, r.displayMetrics).toInt(),
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, r.displayMetrics).toInt(),
                    0, 0)
        }
        (findViewById<TextView>(ViewIds.tvSatCount)).text = Integer.toString(session.gpsMeter.getSatelliteCount())
        // Only sessionState 3 shows the connected icon; every other value shows it off.
        if (session.sessionState == 3) {
            (findViewById<ImageView>(ViewIds.imgConnect)).setImageResource(R.drawable.gprs_on)
        } else {
            (findViewById<ImageView>(ViewIds.imgConnect)).setImageResource(R.drawable.gprs_off)
        }
        val calendar = Calendar.getInstance()
        // The clock shows server time shifted by the configured hours. For example, an offset of 3
        // builds "GMT+3" and -2 builds "GMT-2".
        calendar.timeZone = session.prefs.offsetTimeZone
        calendar.time = ServerTime.now()
        (findViewById<TextView>(ViewIds.tvTime)).text = StringBuilder().append(OrderRecord.normalize(calendar.get(Calendar.HOUR_OF_DAY))).append(":").append(OrderRecord.normalize(calendar.get(Calendar.MINUTE))).toString()
        // A plugged charger overrides the level icons. Levels map in bands of 20: 20 still shows
        // battery_1 and 35 shows battery_2. A value above 100 matches no band and keeps the
        // previous icon.
        if (batteryPlugged) {
            (findViewById<ImageView>(ViewIds.imgBattary)).setImageResource(R.drawable.battery_plugged)
        } else {
            when (batteryLevel) {
                in Int.MIN_VALUE..20 -> (findViewById<ImageView>(ViewIds.imgBattary)).setImageResource(R.drawable.battery_1)
                in 21..40 -> (findViewById<ImageView>(ViewIds.imgBattary)).setImageResource(R.drawable.battery_2)
                in 41..60 -> (findViewById<ImageView>(ViewIds.imgBattary)).setImageResource(R.drawable.battery_3)
                in 61..80 -> (findViewById<ImageView>(ViewIds.imgBattary)).setImageResource(R.drawable.battery_4)
                in 81..100 -> (findViewById<ImageView>(ViewIds.imgBattary)).setImageResource(R.drawable.battery_full)
            }
        }

        // An unfinished order turns the clock green and hides the count. The !! throws if the
        // settings hold no session.
        if (prefs.session!!.clientState.isHasNotCompleteOrder) {
            (findViewById<RelativeLayout>(ViewIds.rlPredvar)).visibility = View.VISIBLE
            (findViewById<TextView>(ViewIds.tvPredvarCnt)).visibility = View.INVISIBLE
            (findViewById<ImageView>(ViewIds.imgPredvar)).setImageDrawable(resources.getDrawable(R.drawable.clock_green));
        } else {
            (findViewById<ImageView>(ViewIds.imgPredvar)).setImageDrawable(resources.getDrawable(R.drawable.clock));
            (findViewById<TextView>(ViewIds.tvPredvarCnt)).text = StringBuilder().append("").append(session.predvarCount).toString()
            (findViewById<TextView>(ViewIds.tvPredvarCnt)).visibility = View.VISIBLE
            // The sound plays only when the count grew since the previous refresh and this is not
            // the first refresh. For example, 2 after 1 plays it, while 2 after 2 does not.
            if (session.predvarCount > 0) {
                (findViewById<RelativeLayout>(ViewIds.rlPredvar)).visibility = View.VISIBLE
                if (session.predvarCount > lastPredvarCount && ready) notifier.playFreePredvar(prefs.isSoundFreeOrder())
                // Same sizing rule as the satellite count, but with 20dp or 18dp left padding.
                if (session.predvarCount < 10) {
                    (findViewById<TextView>(ViewIds.tvPredvarCnt)).setTextSize(14f)
                    (findViewById<TextView>(ViewIds.tvPredvarCnt)).setPadding(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, r.displayMetrics).toInt(),
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13f, r.displayMetrics).toInt(),
                            0, 0)
                } else {
                    (findViewById<TextView>(ViewIds.tvPredvarCnt)).setTextSize(11f)
                    (findViewById<TextView>(ViewIds.tvPredvarCnt)).setPadding(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f, r.displayMetrics).toInt(),
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, r.displayMetrics).toInt(),
                            0, 0)
                }
            } else {
                (findViewById<RelativeLayout>(ViewIds.rlPredvar)).visibility = View.INVISIBLE
            }
        }
        // Stored in both branches, so a count that stays unchanged while an unfinished order is
        // shown does not replay the sound afterwards.
        lastPredvarCount = session.predvarCount

        if (prefs.isShowDynKoef) {
            (findViewById<LinearLayout>(ViewIds.llRating)).visibility = View.VISIBLE
            // The pattern always prints one decimal, so 12 shows as 12.0 and 0.5 as 0.5.
            val format = DecimalFormat("##0.0")
            (findViewById<TextView>(ViewIds.tvTopRating)).text = format.format(session.clientState.dynKoef)
            // The sign of the grade picks the background: red when negative, green when positive
            // and yellow at zero.
            if (session.clientState.gradeDynKoef < 0) {
                (findViewById<LinearLayout>(ViewIds.llRating)).setBackgroundColor(resources.getColor(R.color.Red))
            } else if (session.clientState.gradeDynKoef > 0) {
                (findViewById<LinearLayout>(ViewIds.llRating)).setBackgroundColor(resources.getColor(R.color.Green))
            } else {
                (findViewById<LinearLayout>(ViewIds.llRating)).setBackgroundColor(resources.getColor(R.color.Yellow))
            }
        } else {
            (findViewById<LinearLayout>(ViewIds.llRating)).visibility = View.INVISIBLE
        }
        // From here on, later refreshes may play the reservation sound.
        ready = true
    }

    companion object {
        @JvmStatic
        fun getPrefs(view: StatusBarView): TaxiSettings = view.prefs

        @JvmStatic
        fun setBatteryLevel(view: StatusBarView, level: Int) {
            view.batteryLevel = level
        }

        @JvmStatic
        fun setBatteryPlugged(view: StatusBarView, plugged: Boolean) {
            view.batteryPlugged = plugged
        }
    }
}
