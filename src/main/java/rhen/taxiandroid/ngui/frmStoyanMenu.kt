/*
 * A menu for one stoyan, opened with extras that give its index, name and two flags: checked and
 * checkedfinish. onCreate reads these extras once and sets the two toggle buttons' labels and
 * icons from the flags. Each click handler calls a session method with stoyanIndex and then closes
 * the menu. Checking in while already checked in elsewhere, and unchecking, first open
 * frmConfirmation for a result. The matching session call then runs only in onActivityResult, and
 * only if the result is RESULT_OK.
 */
package rhen.taxiandroid.ngui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import org.slf4j.LoggerFactory
import lime.taxi.driver.id175.R

class frmStoyanMenu: BaseActivity() {
	/**
	 * Passed to every session call and to frmFreeOrderList, so all actions in this menu apply to
	 * the stoyan that opened it.
	 */
	private var stoyanIndex = 0
	private lateinit var stoyanname: String
	/**
	 * checked and checkedFinish are read once in onCreate and never refreshed, so the buttons show
	 * the state from when the menu was opened.
	 */
	private var checked = false
	private var checkedFinish = false
	/**
	 * These request codes tell onActivityResult which confirmation returned, so the right session
	 * call runs.
	 */
	private val requestUncheck = 1
	private val requestCheckOther = 2
	private val logger = LoggerFactory.getLogger(frmStoyanMenu::class.java)

	/**
	 * A cancelled confirmation, or any result other than RESULT_OK, leaves the menu open and
	 * changes nothing.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (resultCode == RESULT_OK && requestCode == requestUncheck) {
			session.uncheckEkipOnStoyan()
			finish()
		}
		if (resultCode == RESULT_OK && requestCode == requestCheckOther) {
			session.startEkipCheck( stoyanIndex)
			finish()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		requestWindowFeature(Window.FEATURE_NO_TITLE)
		setContentView(R.layout.frmstoyanmenu)
		// The launching intent must carry extras, or the !! throws. A missing "stoyanname" becomes
		// an empty string, and missing ints and booleans read as 0 and false.
		val bundle = intent.extras!!
		stoyanIndex = bundle.getInt( "stoyanidx")
		val name = bundle.getString("stoyanname")
		stoyanname = if(name == null) "" else name
		checked = bundle.getBoolean( "checked")
		checkedFinish = bundle.getBoolean("checkedfinish")
		findViewById<TextView>(ViewIds.tvStoyanName).setText(stoyanname)
		// When checked is false, the button offers to mark the stoyan and shows the accept icon.
		// When it is true, the button offers removal and shows closeblue_32x8.
		if ( !checked) {
			findViewById<Button>(ViewIds.btnCheck).setText("Отметить на стоянке")
			findViewById<Button>(ViewIds.btnCheck).setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.accept), null, null)
		} else {
			findViewById<Button>(ViewIds.btnCheck).setText("Снять со стоянки")
			findViewById<Button>(ViewIds.btnCheck).setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.closeblue_32x8), null, null)
		}
		// The finish button is disabled when checkFinishMode is 0, but its label and icon are
		// still set below.
		findViewById<Button>(ViewIds.btnCheckFinish).isEnabled = session.prefs.checkFinishMode != 0

		if ( !checkedFinish) {
			findViewById<Button>(ViewIds.btnCheckFinish).text = "Район окончания"
			findViewById<Button>(ViewIds.btnCheckFinish).setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.accept), null, null)
		} else {
			findViewById<Button>(ViewIds.btnCheckFinish).text = "Убрать район окончания"
			findViewById<Button>(ViewIds.btnCheckFinish).setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.closeblue_32x8), null, null)
		}
	}

	fun onClickBtnBack(view: View) {
		finish()
	}

	/**
	 * There are three paths. If not checked and not checked in anywhere, the check starts at once.
	 * If not checked but isCheckedOnStoyan is true, a confirmation opens with requestCheckOther.
	 * If already checked, a confirmation opens with requestUncheck.
	 */
	fun onClickBtnCheck(view: View) {
		if ( !checked) {
			if (session.stateStorage.isCheckedOnStoyan) {
				val intent = Intent(this, frmConfirmation::class.java)
				intent.putExtra("namebutton", "Отметить на другой стоянке")
				intent.putExtra("text", "ВЫ УВЕРЕНЫ ?")
				intent.putExtra("iconid", R.drawable.accept)
				intent.putExtra("visiblebtn", true)
				// The menu stays open here. It closes in onActivityResult after confirmation.
				startActivityForResult(intent, requestCheckOther)
			} else {
				session.startEkipCheck( stoyanIndex)
				finish()
			}
		} else {
			val intent = Intent(this, frmConfirmation::class.java)
			intent.putExtra("namebutton", "Снять с отметки?")
			intent.putExtra("text", "ВЫ УВЕРЕНЫ ?")
			intent.putExtra("iconid", R.drawable.closeblue_32x8)
			intent.putExtra("visiblebtn", true)
			startActivityForResult(intent, requestUncheck)
		}
	}

	/**
	 * checkedFinish chooses the call: checkEkipOnStoyanFinish when false, uncheckEkipOnStoyanFinish
	 * when true. The menu closes either way.
	 */
	fun onClickBtnCheckFinish(view: View) {
		if ( !checkedFinish) {
			session.checkEkipOnStoyanFinish(stoyanIndex)
			finish()
		} else {
			session.uncheckEkipOnStoyanFinish(stoyanIndex)
			finish()
		}
	}

	fun onClickBtnEkips(view: View) {
		// showEkipList receives both the index and the name read from the extras.
		session.showEkipList(stoyanIndex, stoyanname)
		finish()
	}

	fun onClickBtnFreeOrder(view: View) {
		logger.debug("getSession().getPrefs().getShowFreeOrder_strict()= " + session.prefs.showFreeOrder_strict)
		var start = false
		// In strict mode, the list opens only if the GPS provider is enabled and the driver is
		// checked in on a stoyan. Otherwise a dialog explains this and the menu stays open.
		// Without strict mode, the list always opens.
		if (session.prefs.showFreeOrder_strict) {
			val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
			logger.debug("manager.isProviderEnabled( LocationManager.GPS_PROVIDER )= " + manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			logger.debug("getSession().getStateStorage().isCheckedOnStoyan()= " + session.stateStorage.isCheckedOnStoyan)
			if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && session.stateStorage.isCheckedOnStoyan) {
				start = true
			} else {
				val builder = AlertDialog.Builder(this)
				builder.setMessage("Для просмотра свободных заказов водитель должен быть отмечен на стоянке и должен быть включен GPS")
						.setCancelable(true)
						.setNegativeButton("Закрыть", null)
				val alert = builder.create()
				alert.show()
			}
		} else {
			start = true
		}
		if (start) {
			// The freelist=true extra is added alongside the stoyan's index and name.
			val intent = Intent(this, frmFreeOrderList::class.java).putExtra("stoyanidx", stoyanIndex).putExtra("stoyanname", stoyanname).putExtra("freelist", true)
			startActivity(intent)
			finish()
		}
	}

	companion object
}
