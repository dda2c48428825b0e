/*
 * Common base for the activities. onCreate applies the day or night theme and the orientation
 * stored in TaxiSettings, and the resume/pause pair starts and stops work on two main-thread
 * handlers. One handler runs checkPendingState every second, which opens the main form while the
 * session's event queue is not empty. The other posts MessageActivityLauncher once, one second
 * after resume, except in the two message screens.
 */
package rhen.taxiandroid.ngui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.content.Intent
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import lime.taxi.driver.id175.R
import rhen.taxiandroid.comm.Session
import rhen.taxiandroid.system.TaxiSettings

abstract class BaseActivity : Activity() {
	private val log: Logger = LoggerFactory.getLogger(
		javaClass
	)
	private var refreshHandler = Handler()

	private val refreshRunnable: Runnable =
		MessageActivityLauncher(this)

	private var checkHandler = Handler()
	lateinit var prefs: TaxiSettings
	/**
	 * Throws on first access when Session.getInstance() returns null. checkPendingState and
	 * onStart read the instance directly, so they cope with it being absent.
	 */
	val session: Session by lazy { Session.getInstance()!! }

	//region Session state
	/**
	 * Checks the current session and schedules the next check in one second.
	 */
	fun checkPendingState() {
		val sessionInstance = Session.getInstance()
		if (sessionInstance != null) {
			if (!sessionInstance.eventQueue.isEmpty) {
				sessionInstance.openMainForm()
			}
		}
		checkHandler.postDelayed(this::checkPendingState, 1000)
	}

	//endregion
	//region Lifecycle
	override fun onCreate(savedInstanceState: Bundle?) {
		log.debug("onCreate")
		prefs = (application as TaxiApplication).prefs
		// The theme has to be set before super.onCreate so that the activity's views are created
		// with it.
		if (prefs.isDayTheme) setTheme(R.style.DayTheme)
		else setTheme(R.style.NightTheme)
		super.onCreate(savedInstanceState)
		applyOrientation(prefs.orientation)
		volumeControlStream = AudioManager.STREAM_MUSIC
	}

	override fun onDestroy() {
		log.debug("onDestroy")
		super.onDestroy()
	}

	override fun onNewIntent(intent: Intent) {
		log.debug("onNewIntent")
		super.onNewIntent(intent)
	}

	override fun onPause() {
		log.debug("onPause")
		// Pending callbacks are removed here, so neither the periodic check nor the launcher runs
		// while the activity is paused. For the two message screens nothing was posted on
		// refreshHandler in onResume.
		if (this !is frmMessageRoot && this !is frmMessage) {
			refreshHandler.removeCallbacksAndMessages(null)
		}
		super.onPause()
		checkHandler.removeCallbacksAndMessages(null)
	}

	override fun onResume() {
		log.debug("onResume")
		if (this !is frmMessageRoot && this !is frmMessage) {
			refreshHandler.postDelayed(refreshRunnable, 1000)
		}
		// Stores the class name of the activity now in front.
		prefs.currentScreen = this.javaClass.name
		super.onResume()
		checkPendingState()
	}

	override fun onStart() {
		log.debug("onStart")
		val session = Session.getInstance()
		if (session != null) {
			val tracker = session.tracker
			tracker?.trackScreenView(this)
		}
		super.onStart()
	}

	override fun onStop() {
		log.debug("onStop")
		super.onStop()
	}

	//endregion
	@SuppressLint("WrongConstant")
	private fun applyOrientation(orientation: Int) {
		// Values 0 to 3 select portrait, landscape, reverse portrait and reverse landscape. Any
		// other value leaves the requested orientation unchanged.
		when (orientation) {
			1 -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
			0 -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
			2 -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
			3 -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
			else -> { }
		}
	}
}
