package rhen.taxiandroid.ngui

import android.app.Activity
import android.content.Intent
import android.view.View

/**
 * A tariff button of frmButtonList: returns the tariff's idx as the "idx" extra with RESULT_OK.
 * The button's tag is its adapter position.
 */
internal class TariffButtonClickListener(private val adapter: frmButtonList.TariffAdapter) : View.OnClickListener {
    override fun onClick(view: View) {
        val item = adapter.getItem(view.tag as Int)
        val activity = view.context as Activity
        activity.setResult(Activity.RESULT_OK, Intent().putExtra("idx", item.id))
        activity.finish()
    }
}
