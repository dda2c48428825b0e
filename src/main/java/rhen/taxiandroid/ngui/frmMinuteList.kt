/*
 * Lets the driver choose a waiting time in minutes and returns it to the caller as the minuteTime
 * extra with RESULT_OK, or returns RESULT_CANCELED from the back button. The caller passes three
 * extras under the companion object's keys: whether the order is preliminary, its preliminary time
 * and the estimated arrival time. A preliminary order gets a single button with its own time.
 * Otherwise there is one button per entry of prefs.waitTimeList, and findMinuteIndex picks the one
 * to mark for the arrival time.
 */
package rhen.taxiandroid.ngui

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View
import android.view.View.OnClickListener
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import java.math.BigDecimal
import java.util.ArrayList
import lime.taxi.driver.id175.R

class frmMinuteList : BaseActivity () {

    private lateinit var minuteButtons: LinearLayout
    private lateinit var predvarView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.frmminutelist)
        minuteButtons = findViewById(R.id.llMinuteButtons)
        predvarView = findViewById(R.id.tvPredvar)

        val bundle = this.intent.extras
        // A missing extras bundle or missing string throws at once.
        val isPreliminary = bundle!!.getBoolean(predvarExtra)
        val predvarString = bundle.getString(predvarTimeExtra)!!
        val arrivingTimeMinutesString = bundle.getString(arrivingTimeMinutesExtra)!!

        // Parsed as BigDecimal so that fractional minutes such as 0.5 are kept.
        var arrivingTimeMinutes = BigDecimal(arrivingTimeMinutesString)

        // a non-zero arrival time below one minute counts as one minute
        if (arrivingTimeMinutes != BigDecimal.ZERO && arrivingTimeMinutes < BigDecimal.ONE) {
            arrivingTimeMinutes = BigDecimal.ONE
        }

        if (isPreliminary) {
            // The preliminary time must be a whole number of minutes, since Integer.parseInt
            // rejects anything else.
            minuteButtons.addView(createMinuteButton(Integer.parseInt(predvarString)))
            predvarView.visibility = View.VISIBLE
        }
        else {
            predvarView.visibility = View.INVISIBLE
            // A zero arrival time highlights nothing.
            val highlightIndex: Int? = if (arrivingTimeMinutes != BigDecimal.ZERO) {
                findMinuteIndex(prefs.waitTimeList, arrivingTimeMinutes) } else { null }

            for (i in prefs.waitTimeList) {
                val button = createMinuteButton(i)
                if (highlightIndex != null) {
                    // The highlighted button is bold and its label is wrapped in asterisks.
                    if (prefs.waitTimeList.indexOf(i) == highlightIndex) {
                        button.setTypeface(Typeface.DEFAULT_BOLD)
                        button.text = "* " + button.text + " *"
                    }
                }
                minuteButtons.addView(button)
            }
        }
    }
    /**
     * Expects an ascending list. Between neighbours the higher entry wins unless the time equals
     * the lower one; a time below the first entry gives the first. With [5, 10, 15], 7 gives 1,
     * 5 gives 0, 2 gives 0 and 20 gives 2. An empty list gives null.
     */
    fun findMinuteIndex(waitTimeList: ArrayList<Int>, arrivingTimeMinutes: BigDecimal): Int? {
        for (minutes in waitTimeList) {
            // Each entry except the last is tested against the gap up to the next one. Reaching
            // the last entry returns its index, so a time at or above the last entry gives the
            // last button, and a one-entry list always gives 0.
            if (waitTimeList.lastIndex > waitTimeList.indexOf(minutes)) {
                if ((arrivingTimeMinutes >= BigDecimal(minutes) || waitTimeList.indexOf(minutes) == 0)
                    && arrivingTimeMinutes < BigDecimal(waitTimeList[waitTimeList.indexOf(minutes) + 1])
                ) {
                    // For a time of 12 with [5, 10, 15], the gap 10..15 matches and 10 >= 12 is
                    // false, so index 2 is returned.
                    val minutesAsDouble = minutes.toDouble() + 0.toDouble()
                    if (BigDecimal(minutesAsDouble) >= arrivingTimeMinutes) {
                        return waitTimeList.indexOf(minutes)
                    } else {
                        return waitTimeList.indexOf(minutes) + 1
                    }
                }
            } else {
                return waitTimeList.lastIndex
            }
        }
        return null
    }

    fun returnMinuteTime(minuteTime: Int) {
        val intent = Intent()
        intent.putExtra("minuteTime", minuteTime)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    fun onClickBtnBack(view: View) {
        val intent = Intent()
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }

    /**
     * The night theme builds the button in night_btn_style on a transparent background; the day
     * theme uses the platform's default button with black text.
     */
    fun createMinuteButton(minutes: Int): Button {
        var button: Button
        if(!prefs.isDayTheme) {
            val wrapper = ContextThemeWrapper(applicationContext, R.style.night_btn_style)
            button = Button(wrapper)
            button.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_default_transparent))
        }
        else {
            button = Button(applicationContext)
            button.setBackgroundDrawable(resources.getDrawable(android.R.drawable.btn_default))
            button.setTextColor(resources.getColor(R.color.Black))
        }
        button.text = minutes.toString() + " минут(ы)"
        // The textSize setter takes 24 as scaled pixels.
        button.textSize = 24F
        button.setOnClickListener(MinuteSelectListener(minutes))

        return button
    }

    /**
     * Each button gets its own listener that holds its minute value, and a tap returns that value
     * as the result.
     */
    private inner class MinuteSelectListener(private var minutes: Int) : OnClickListener {
        override fun onClick(view: View) {
            returnMinuteTime(minutes)
        }
    }
    /**
     * Keys for the extras of the launching intent; callers read them through the getters.
     */
    companion object {
        fun getPredvarKey(): String { return predvarExtra }
        fun getPredvarTimeKey(): String { return predvarTimeExtra }
        fun getArrivingTimeMinutesKey(): String { return arrivingTimeMinutesExtra }

        private var predvarExtra = "ispredvar"
        private var predvarTimeExtra = "predvartime"
        private var arrivingTimeMinutesExtra = "arriving_time_minutes"
    }
}
