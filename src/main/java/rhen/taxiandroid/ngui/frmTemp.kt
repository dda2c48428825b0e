/*
 * frmTemp routes to a screen by client state. onCreate takes state and subState from the intent
 * extras. If there are no extras, it takes them from the pending state in session.eventQueue.
 * showFormForState then starts the matching activity. If no activity is started, frmTemp shows its
 * own frmtemp layout. syncPackageState separately matches installed packages against the
 * incompatible programs parsed from settings and stores the match in session.incompatiblePackage.
 * State 0 later reads that value to decide whether frmStateClient opens with the package's name
 * and description.
 */
package rhen.taxiandroid.ngui

import android.content.Intent
import android.os.Bundle
import org.slf4j.LoggerFactory
import lime.taxi.driver.id175.R
import rhen.taxiandroid.system.TaxiSettings

class frmTemp: BaseActivity() {
	/**
	 * Both default to 0 and are overwritten in onCreate before routing.
	 */
	private var state = 0
	private var subState = 0
	private val logger = LoggerFactory.getLogger(frmTemp::class.java)

	/**
	 * Stores the first configured incompatible package that is installed, or null, in
	 * incompatiblePackage. If that result appears, disappears or names another package, all screens are
	 * closed and this one is shown again.
	 */
	fun syncPackageState(){
		val application = getApplicationContext() as TaxiApplication
		val incompatiblePackages = application.prefs.parseIncompatiblePrograms()

		var found: TaxiSettings.IncompatiblePackage? = null
		// An empty configured list skips the installed-package query, so found stays null.
		if (incompatiblePackages.size != 0) {
			val pm = packageManager
			val apps = pm.getInstalledPackages(0)

			// The labelled break stops both loops at the first hit. The winner is therefore the
			// first candidate in configured order that is installed, not the first installed
			// package. Example: with config [A, B] and both installed, A is chosen.
			search@ for (candidate in incompatiblePackages) {
				for (p in apps) {
					if (p != null) {
						logger.debug("packageName=${p.packageName}")

						if ( candidate.pkgName == p.packageName) {
							logger.debug("MATCH")
							found = candidate
							break@search
						}
					} // if
				} // for
			} // for
		}
		val oldPackage = session.incompatiblePackage

		session.incompatiblePackage = found

		// Packages are compared by pkgName only. For example, null to null and A to A give false,
		// while null to A, A to null and A to B give true.
		val statusChanged = oldPackage == null && found != null ||
				oldPackage != null && found == null ||
				oldPackage != null && found != null && oldPackage.pkgName != found.pkgName

		if ( statusChanged) {
			logger.debug("CatchError 18 OldState = ${session.clientState.state},OldSubState = ${session.clientState.subState}")
			session.closeAllAndShowTemp()
		}
	}

	override fun onCreate( savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		logger.debug("onCreate")
		// Extras take priority. The event queue is consulted only when the intent has none. If
		// neither supplies a state, the activity finishes before any layout is set.
		val bundle = getIntent().extras
		if ( bundle != null) {
			state = bundle.getInt( "stateclient")
			subState = bundle.getInt( "substateclient")
		} else {
			val pendingState = session.eventQueue.takePendingState()
			if ( pendingState != null) {
				state = pendingState.state
				subState = pendingState.subState
			} else {
				logger.error( "notFound pendingState")
				finish()
				return
			}
		}
		logger.debug("CatchError 26 newState = $state, newSubstate = $subState")
		// true means another screen was started, or state is -4, and no layout is set. false means
		// frmtemp is shown.
		val isShow = showFormForState( state, subState)
		if ( !isShow) {
			setContentView(R.layout.frmtemp)
		}
	}

	override fun onNewIntent(intent: Intent) {
		logger.debug("onNewIntent")
		super.onNewIntent(intent)
	}

	private fun showFormForState( newState: Int, newSubstate: Int): Boolean {
		logger.debug("CatchError frmTemp show form OldState = ${session.clientState.state},OldSubState = ${session.clientState.subState},NewState = $newState,NewSubState = $newSubstate")
		val application = getApplicationContext() as TaxiApplication
		val settings: TaxiSettings = application.prefs
		when ( newState) {
			0 -> {
				run {
					val tempThread = TempThread(this)
					tempThread.start()
				}
				// frmStateClient opens with the package name and description only if the
				// incompatiblePrograms setting is non-null and a package was stored. Otherwise the
				// stoyan list opens in a new task.
				if(settings.incompatiblePrograms != null && session.incompatiblePackage != null){
					val incompatible = session.incompatiblePackage

					val intent = Intent(this, frmStateClient::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("pkgname",incompatible!!.pkgName).putExtra("appname",incompatible.pkgDescr)
					startActivity( intent)
				}
				else {
					val intent = Intent(this, frmStoyanList::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					startActivity(intent)
				}
				return true
			}
			1, 2, 3, 4, 5 -> {
				// States 1–5, 11, 15, 17 and 151 all open frmStateClient with CLEAR_TOP and no
				// extras.
				val intent5 = Intent(this, frmStateClient::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				startActivity( intent5)
				return true
			}
			6 -> {
				// Substates 6 and 7 open order acceptance, and 8 and 9 open the GPS meter.
				// Substate 0 resets the taxometer state and falls back to the frmtemp layout, as
				// do all other substates.
				when ( newSubstate) {
					6, 7 -> {
						val intent6 = Intent(this, frmOrderAccept::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
						startActivity( intent6)
						return true
					}
					8, 9 -> {
						val intent64 = Intent(this, frmGPSMeter::class.java)
						startActivity( intent64)
						return true
					}
					0 -> {
						logger.debug("CatchError FAIL!!  OldState = ${session.clientState.state},OldSubState = ${session.clientState.subState}")
						session.resetTaxometerState()
						return false
					}
					else -> return false
				}
			}
			11 -> {
				val intent11 = Intent(this, frmStateClient::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				startActivity( intent11)
				// Only state 11 reports to analytics (order cancelled on the server) once its screen is started.
				session.tracker?.trackOrderCanceledOnServer()
				return true
			}
			15, 17, 151 -> {
				val intent14 = Intent(this, frmStateClient::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				startActivity( intent14)
				return true
			}
			12, 121 -> {
				val intent12 = Intent(this, frmOrderAccept::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				startActivity( intent12)
				return true
			}
			13, 131 -> {
				// States 13 and 131 open the reserve-order confirmation with NEW_TASK rather than
				// CLEAR_TOP.
				val intent13 = Intent(this, frmReservOrderConfirm::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				startActivity( intent13)
				return true
			}
			-5 -> {
				// State -5 opens the GPS meter with param_auto_run=true, and -2 opens it without
				// that extra. State -4 starts nothing but still returns true, so no layout is set.
				val intent7 = Intent(this, frmGPSMeter::class.java).putExtra("param_auto_run",true)
				startActivity( intent7)
				return true
			}
			-4 -> return true
			-2 -> {
				val intent2 = Intent(this, frmGPSMeter::class.java)
				startActivity( intent2)
				return true
			}
			-1 -> {
				// State -1 closes this activity without opening another screen.
				finish()
				return false
			}
			else -> return false
		}
	}

	companion object
}
