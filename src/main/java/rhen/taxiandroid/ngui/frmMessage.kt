/*
 * Shows a caption and a message passed as intent extras, with a SeekBar whose maximum is the
 * "time" extra, stepped by SeekBarTicker through the shared handler. Unless "nodelay" is set, the
 * exit button starts disabled, and ExitButtonEnabler is posted to enable it after 3000 ms. onStop
 * clears the handler queue, so onStart restarts the ticker and onRestart re-posts the enabler.
 * countActiveMessages is raised on a fresh create and lowered on a finishing stop.
 */
package rhen.taxiandroid.ngui

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView

import org.slf4j.LoggerFactory

import lime.taxi.driver.id175.R

class frmMessage : BaseActivity() {
	private val logger = LoggerFactory.getLogger(frmMessage::class.java)

	private var noDelay = false
	var handler = Handler()
	private var progressRunnable: Runnable = SeekBarTicker(this)

	override fun onBackPressed() {
		this.finish()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		overridePendingTransition(0, 0)

		setContentView(R.layout.frmmessage)

		val intent = getIntent()
		val bundle = intent.getExtras()
		// Requires extras; Bundle.getInt returns 0 when "time" is missing, which gives the bar a
		// maximum of 0.
		val alertTime = bundle!!.getInt("time")
		val caption = bundle.getString("caption")
		val msg = bundle.getString("message")
		noDelay = bundle.getBoolean("nodelay")

		val sbProgress = findViewById<SeekBar>(ViewIds.sbProgress)
		sbProgress.setMax(alertTime)
		sbProgress.setProgress(0)

		val tvCaption = findViewById<TextView>(ViewIds.tvCaption)
		tvCaption.setText(caption)
		tvCaption.setClickable(true)

		val tvMessage = findViewById<TextView>(ViewIds.tvMessage)
		tvMessage.setText(msg)
		tvMessage.setClickable(true)

		if (noDelay) {
			// если нет отчета из настроек, то кнопка всегда доступна
			val btnExit = findViewById<Button>(ViewIds.btnExit)
			btnExit.setEnabled(true)
		} else {
			val btnExit = findViewById<Button>(ViewIds.btnExit)
			btnExit.setEnabled(false)
			handler.postDelayed(ExitButtonEnabler(this), 3000)
		}

		// count only newly shown messages, not re-creation after a configuration change
		if (savedInstanceState == null) {
			countActiveMessages++
			logger.debug("new message, countActiveMessages = $countActiveMessages, message = $msg")
		}
	}

	override fun onStart() {
		super.onStart()

		// Runs the ticker again on every start, because onStop removed whatever it had queued.
		progressRunnable.run()
	}

	override fun onRestart() {
		super.onRestart()
		// onStop also dropped a pending enable, so a still disabled exit button waits its 3000 ms again.
		if (!findViewById<Button>(ViewIds.btnExit).isEnabled) handler.postDelayed(ExitButtonEnabler(this), 3000)
	}

	override fun onStop() {
		// Lowered only when the activity is really finishing, which matches the increment that is
		// skipped on re-creation.
		if (isFinishing()) {
			countActiveMessages--
		}

		// убрать все обратвызовы из очереди
		handler.removeCallbacksAndMessages(null)

		super.onStop()
	}

	fun onbtnClickExit(view: View) {
		this.finish()
	}

	companion object MessageCompanion {

		/**
		 * The setter is private, so only this class changes the count.
		 */
		var countActiveMessages: Int = 0
			private set
	}

}
