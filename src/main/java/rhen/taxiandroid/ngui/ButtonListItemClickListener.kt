/*
 * Shows a toast with the tapped item's button text. The clicked row view must be a Button, or the
 * cast throws.
 */
package rhen.taxiandroid.ngui

import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.Toast

internal class ButtonListItemClickListener(private val list: frmButtonList) :
	AdapterView.OnItemClickListener {
	override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
		val button = view as Button
		Toast.makeText(this.list, "Выбран пункт списка: " + button.text, 2000).show()
	}
}
