package rhen.taxiandroid.ngui

import android.app.AlertDialog
import android.view.View

/**
 * btnGpsPointAdd of frmGPSMeter: after a confirmation adds a route point to the running trip.
 */
class TripActionClickListener(@JvmField val owner: frmGPSMeter) : View.OnClickListener {
    override fun onClick(view: View?) {
        AlertDialog.Builder(owner)
            .setMessage("Добавить точку маршрута?")
            .setPositiveButton("Да") { _, _ -> owner.gpsMeter.addRoutePoint() }
            .setNegativeButton("Нет", null)
            .show()
    }
}
