/*
 * Builds a vertical cell of two centred labels and fills them from a StoyanRecord. bind must come
 * before refresh: it stores the record, the stand-state response and the settings, which refresh
 * then reads. refresh does nothing while no record is bound. It writes the name and the counts,
 * picks a background, and then chooses black or white text to contrast with it.
 */
package rhen.taxiandroid.ngui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import rhen.taxiandroid.protocol.PacketStoyanFullResponse
import rhen.taxiandroid.protocol.StoyanRecord
import rhen.taxiandroid.system.TaxiSettings

/**
 * One cell of the stand grid (layout stoyangrid): the stand's name, its crews and orders; the
 * stand the driver is checked on is marked with asterisks.
 */
class StoyanBox(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val tvName = TextView(context)
    private val tvInfo = TextView(context)
    private var stoyan: StoyanRecord? = null
    private var stateStorage: PacketStoyanFullResponse? = null
    private var prefs: TaxiSettings? = null

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        tvName.gravity = Gravity.CENTER
        tvName.setTypeface(null, Typeface.BOLD)
        tvInfo.gravity = Gravity.CENTER
        addView(tvName)
        addView(tvInfo)
    }

    fun bind(stoyan: StoyanRecord, stateStorage: PacketStoyanFullResponse, prefs: TaxiSettings) {
        this.stoyan = stoyan
        this.stateStorage = stateStorage
        this.prefs = prefs
    }

    private fun isOwnStoyan(): Boolean {
        val s = stoyan ?: return false
        // bind sets all three fields together, so stateStorage is non-null once a record exists.
        // The mark needs both the checked-on flag and matching stand ids.
        return stateStorage!!.isCheckedOnStoyan && stateStorage!!.currentStoyanId == s.idx
    }

    fun refresh() {
        val s = stoyan ?: return
        tvName.text = if (isOwnStoyan()) "* " + s.name + " *" else s.name
        var info = "Экипажей: " + s.ekipCount
        if (s.orderCount > 0) info += "\nЗаказов: " + s.orderCount
        if (s.isFinishRayon) info += "\nРайон окончания"
        tvInfo.text = info
        // The server colour is BGR (see getColorRGB); 0 leaves the theme's colour.
        val bg = if (s.color != 0) Color.BLACK or s.getColorRGB() else if (prefs!!.isDayTheme) Color.WHITE else Color.BLACK
        setBackgroundColor(bg)
        // Weighted brightness 299R+587G+114B against 128000: white gives 255000 and black text,
        // pure red gives 76245 and white text.
        val light = Color.red(bg) * 299 + Color.green(bg) * 587 + Color.blue(bg) * 114 > 128000
        tvName.setTextColor(if (light) Color.BLACK else Color.WHITE)
        tvInfo.setTextColor(if (light) Color.BLACK else Color.WHITE)
    }
}
