/*
 * Starts frmTemp with CLEAR_TOP and then finishes itself. Because frmTemp is launched without
 * extras, it reads its state from the pending event queue.
 */
package rhen.taxiandroid.ngui

import android.content.Intent
import android.os.Bundle
import org.slf4j.LoggerFactory
import lime.taxi.driver.id175.R

class frmToMainForm: BaseActivity() {
	private val logger = LoggerFactory.getLogger(frmToMainForm::class.java)

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		logger.debug("onCreate")
		val intent1 = Intent(this, frmTemp::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
		startActivity(intent1)
		setContentView(R.layout.frmtomainform)
		finish()
	}
}
