/*
 * Shows the frmabout layout; onbtnClickCancel, which takes a View as layout click handlers do,
 * closes the activity.
 */
package rhen.taxiandroid.ngui

import android.app.Activity
import android.os.Bundle
import android.view.View
import lime.taxi.driver.id175.R

class frmAbout : Activity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		this.setContentView(R.layout.frmabout)
	}

	fun onbtnClickCancel(view: View) {
		finish()
	}
}
