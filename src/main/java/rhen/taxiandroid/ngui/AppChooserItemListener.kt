/*
 * Handles a tap in the chooser dialog that navigateWithChooser shows. It takes the tapped entry,
 * updates the remembered package from the dialog's checkbox, closes the dialog and passes the
 * launch arguments it was built with to launchNavigation.
 */
package rhen.taxiandroid.ngui

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import lime.taxi.driver.id175.R
import rhen.taxiandroid.system.TaxiSettings

internal class AppChooserItemListener (
   private val adapter: AppChooserAdapter,
   private val dialog: Dialog,
   private val prefs: TaxiSettings,
   private val activity: Activity,
   private val label: String,
   private val lat: Double,
   private val lon: Double,
   private val finishAfter: Boolean,
   private val buildRoute: Boolean
) : AdapterView.OnItemClickListener {
   public override fun onItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, id: Long) {
      val app = adapter.getItem(i)
      val chk = dialog.findViewById<CheckBox>(R.id.checkBox)
      // A checked box saves the package so that later calls skip the dialog. An unchecked box
      // clears any saved choice.
      if (chk.isChecked) prefs.setMapAppPackage(app.packageName)
      else {
         prefs.setMapAppPackage(null)
      }
      dialog.dismiss()
      AppChooserAdapter.NavigationLauncher.launchNavigation(
			activity,
			app,
			label,
			lat,
			lon,
			finishAfter,
			buildRoute
		)
   }

}
