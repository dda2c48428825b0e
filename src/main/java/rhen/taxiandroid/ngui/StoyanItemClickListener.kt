/*
 * Opens the tapped stand from frmStoyanList. An item whose idx is -1 goes to openFreeOrdersOf. Any
 * other item opens frmStoyanMenu, passing its index, name, finish-area flag and check-in status.
 */
package rhen.taxiandroid.ngui

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import rhen.taxiandroid.protocol.StoyanRecord

internal class StoyanItemClickListener constructor(private val list: frmStoyanList) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val item: StoyanRecord = frmStoyanList.getGridAdapter(list).getItem(position)
        if (item.idx == -1) {
            frmStoyanList.openFreeOrdersOf(list, item)
        } else {
            val intent = Intent(list, frmStoyanMenu::class.java)
                    .putExtra("stoyanidx", item.idx)
                    .putExtra("stoyanname", item.name)
                    .putExtra("checked", list.session.stateStorage.isCheckedOnStoyan && list.session.stateStorage.currentStoyanId == item.idx)
                    .putExtra("checkedfinish", item.isFinishRayon)
            list.startActivity(intent)
        }
    }
}
