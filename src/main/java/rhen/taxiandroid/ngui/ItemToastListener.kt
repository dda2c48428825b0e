/*
 * Shows a toast naming the caption of the clicked entry in the message list screen.
 */
package rhen.taxiandroid.ngui

import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.Toast

/**
 * Класс приёма нажатия на пункт списка
 */
internal class ItemToastListener(private val messageList: frmMessageList) :
    AdapterView.OnItemClickListener {
    override fun onItemClick(
        parent: AdapterView<*>?,
        v: View?,
        position: Int,
        id: Long
    ) {
        // The clicked view must be a Button, or this cast throws ClassCastException.
        val b = v as Button
        Toast.makeText(
            messageList, "Выбран пункт списка: " + b.getText(),
            2000
        ).show()
    }

}
