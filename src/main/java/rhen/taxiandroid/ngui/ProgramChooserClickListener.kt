/*
 * Handles a click on the navigation-program preference. With no apps in the prefs list adapter it
 * shows a toast. Otherwise it opens a dialog that lists those apps.
 */
package rhen.taxiandroid.ngui

import android.app.Dialog
import android.preference.Preference
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ListView
import android.widget.Toast
import lime.taxi.driver.id175.R

internal class ProgramChooserClickListener constructor(val prefs: frmPrefs) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference?): Boolean {
        if (prefs.appListAdapter.apps.size == 0) {
            Toast.makeText(prefs, "Не установлено ни одно приложение навигации", Toast.LENGTH_SHORT).show()
        } else {


            val dialog = Dialog(prefs)
            dialog.setContentView(R.layout.dialogchooser)
            dialog.setTitle("Выберите программу")
            // The dialogchooser layout is shared, so this use hides its checkbox and shows the ask
            // button instead.
            val cb = dialog.findViewById<View>(R.id.checkBox) as CheckBox
            cb.visibility = View.GONE
            val btn = dialog.findViewById<View>(R.id.btnAsk) as Button
            btn.visibility = View.VISIBLE
            // Both listeners receive this object and the dialog, so they can reach prefs and close
            // the dialog after a choice.
            btn.setOnClickListener(PrefsResetClickListener(this, dialog))
            val lv = dialog.findViewById<View>(R.id.listView) as ListView
            lv.adapter = prefs.appListAdapter
            lv.onItemClickListener = PrefsItemClickListener(this, dialog)
            dialog.show()
        }
        // Returns false even after opening the dialog, which reports the click as not handled to
        // the Preference framework.
        return false
    }
}
