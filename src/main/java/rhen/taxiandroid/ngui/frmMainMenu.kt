/*
 * Shows the driver's main menu as a grid of rows with two buttons each, built from MainMenuRec
 * entries, and hosts the small radio-button dialogs that some menu actions open. buildMenuItems
 * picks which entries appear, their icons and whether they are enabled from session and prefs
 * state, and MenuAdapter lays those entries out in pairs. Every bound button shares clickListener
 * and carries its record as the tag. The dialog helpers pass the dialog and this activity to
 * separate listener classes, which come back through sendFlag, sendServerFlag or the prefs. Each
 * flag method ends with refreshMenu so icons follow the stored setting.
 */
package rhen.taxiandroid.ngui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import org.slf4j.LoggerFactory

import lime.taxi.driver.id175.R

import rhen.taxiandroid.comm.CommException
import rhen.taxiandroid.comm.Session
import rhen.taxiandroid.system.MainMenuRec

class frmMainMenu : BaseActivity() {

	private val logger = LoggerFactory.getLogger(frmMainMenu::class.java)

	private lateinit var menuAdapter: MenuAdapter
	lateinit var appListAdapter: AppChooserAdapter
	/**
	 * Created once with this activity and shared by every menu button; bindButton attaches it.
	 */
	private var clickListener: View.OnClickListener = MainMenuClickListener(this)

	/**
	 * Preselects one of two buttons from prefs.isMeetOrderForAuto; the listeners receive the
	 * dialog and this activity, and sendFlag is the method here that stores the choice.
	 */
	fun showMeetOrderDialog() {
		val dialog = createDialog()
		dialog.setTitle(getString(R.string.menu_meet_order_for_auto))

		val rbGroup = dialog.findViewById<RadioGroup>(R.id.radio_group)

		val r_bOn = getString(R.string.rb_on_2)
		val rbOn = createRadioButton(r_bOn)
		rbOn.setChecked(prefs.isMeetOrderForAuto)
		rbOn.setOnClickListener(MeetOrderOnListener(dialog, this))

		val r_bOff = getString(R.string.rb_off_2)
		val rbOff = createRadioButton(r_bOff)
		rbOff.setChecked(!prefs.isMeetOrderForAuto)
		rbOff.setOnClickListener(MeetOrderOffListener(dialog, this))

		rbGroup.addView(rbOn)
		rbGroup.addView(rbOff)

		dialog.show()
	}

	/**
	 * Same shape as showMeetOrderDialog but driven by prefs.isPredvarOrderForAuto, with
	 * sendServerFlag as the method here that stores the choice.
	 */
	fun showPredvarDialog() {
		val dialog = createDialog()
		dialog.setTitle(getString(R.string.menu_predvar_order_for_auto))

		val rbGroup = dialog.findViewById<RadioGroup>(R.id.radio_group)

		val r_bOn = getString(R.string.rb_on_2)
		val rbOn = createRadioButton(r_bOn)
		rbOn.setChecked(prefs.isPredvarOrderForAuto)
		rbOn.setOnClickListener(ToggleTrueListener(dialog, this))

		val r_bOff = getString(R.string.rb_off_2)
		val rbOff = createRadioButton(r_bOff)
		rbOff.setChecked(!prefs.isPredvarOrderForAuto)
		rbOff.setOnClickListener(ToggleFalseListener(dialog, this))

		rbGroup.addView(rbOn)
		rbGroup.addView(rbOff)

		dialog.show()
	}

	/**
	 * Rebuilds the whole list and replaces the adapter data; menuAdapter is lateinit, so a call
	 * before onCreate assigns it throws UninitializedPropertyAccessException.
	 */
	fun refreshMenu() {
		menuAdapter.setItems(buildMenuItems())
	}

	/**
	 * Only RESULT_OK is acted on. Request 3 opens frmPhotoOsmotr and closes the menu. Request 1
	 * sends the alarm text to the server and records an alarm on the tracker only when
	 * sendMessageToServer returns true. Request 2 stops the Session service and closes the menu.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (resultCode == Activity.RESULT_OK && requestCode == 3) {
			val intent = Intent(this@frmMainMenu, frmPhotoOsmotr::class.java)
			startActivity(intent)
			this.finish()
		}
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			if (session.sendMessageToServer(true, -2, "ТРЕВОГА! ПРОШУ ПОМОЩИ!!!")) {
				session.tracker?.trackAlarm()
			}
		}
		if (resultCode == Activity.RESULT_OK && requestCode == 2) {
			val service = Intent(getBaseContext(),
					Session::class.java)
			stopService(service)
			logger.info("Нажата кнопка 'ВЫХОД'")
			this.finish()
		}
	}

	fun onClickBtnCancel(view: View) {
		this.finish()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		requestWindowFeature(Window.FEATURE_NO_TITLE)

		setContentView(R.layout.frmmainmenu)

		// Must be assigned before refreshMenu, because buildMenuItems reads prefs.
		prefs = (getApplicationContext() as TaxiApplication).prefs

		menuAdapter = MenuAdapter()

		val gridView = findViewById<GridView>(ViewIds.gridViewList)
		gridView.setAdapter(menuAdapter)

		appListAdapter = AppChooserAdapter.buildAdapter(this, session)
		refreshMenu()
	}

	/**
	 * Insertion order is grid order: entries 0 and 1 form the first row, and so on. Example: with
	 * tariffs present, no photo inspection, no card payment, meet orders unavailable and one
	 * district, the ids are 1,2,3,4,7,12,8,9,11,10,14. That makes 11 entries, so 6 rows, and the
	 * last row has one button.
	 */
	private fun buildMenuItems(): List<MainMenuRec> {
		val menuItems = java.util.ArrayList<MainMenuRec>()
		menuItems.add(MainMenuRec(1, "Сообщение диспетчеру", R.drawable.message_32x8, true))
		menuItems.add(MainMenuRec(2, "Предварит. заказы", R.drawable.peoples_32x8, true))
		// The taximeter entry exists only when tariffs are configured, and it is enabled only
		// while clientState.state is 0.
		if (session.prefs.tariffs.size > 0) {
			val enabled = session.clientState.state == 0
			menuItems.add(MainMenuRec(3, "Таксометр", R.drawable.dollar, enabled))
		}
		menuItems.add(MainMenuRec(4, "Карта", R.drawable.map, true))

		// Kept for use at the predvar entry below as its icon when that flag is off.
		val iconResId = R.drawable.close_32x8
		menuItems.add(MainMenuRec(7, "Выход", R.drawable.close_32x8, true))

		if (session.clientState.statePhotoOsmotr > 0) {
			menuItems.add(MainMenuRec(6, "Фотоосмотр", R.drawable.shoot, true))
		}
		menuItems.add(MainMenuRec(12, "Тревога", R.drawable.alarm_32x8, true))

		if (prefs.isPayByCardEnabled) {
			menuItems.add(MainMenuRec(5, "Пополнить баланс", R.drawable.cards3, true))
		}

		menuItems.add(MainMenuRec(8, "Личный кабинет", R.drawable.news, true))

		var caption = getString(R.string.menu_free_order_sound)
		var iconRes = if (prefs.isSoundFreeOrder()) R.drawable.volume_on else R.drawable.volume_off
		menuItems.add(MainMenuRec(9, caption, iconRes, true))
		menuItems.add(MainMenuRec(11, "История", R.drawable.history_32x8, true))

		// Any theme mode other than "day" or "night" gets the auto icon.
		when {
			prefs.currThemeMode == "day" -> menuItems.add(MainMenuRec(10, "Режим", R.drawable.theme_day, true))
			prefs.currThemeMode == "night" -> menuItems.add(MainMenuRec(10, "Режим", R.drawable.theme_night, true))
			else -> menuItems.add(MainMenuRec(10, "Режим", R.drawable.theme_auto, true))
		}

		if (prefs.isMeetOrderAvailable) {
			caption = getString(R.string.menu_meet_order_for_auto)
			iconRes = if (prefs.isMeetOrderForAuto) R.drawable.people_meet else R.drawable.people_meet_blocked
			menuItems.add(MainMenuRec(13, caption, iconRes, true))
		}

		caption = getString(R.string.menu_predvar_order_for_auto)
		// The icon shows accept when session.prefs.isPredvarOrderForAuto is set, and the close
		// icon otherwise.
		iconRes = if (session.prefs.isPredvarOrderForAuto) R.drawable.accept else iconResId
		menuItems.add(MainMenuRec(14, caption, iconRes, true))

		// The region entry is added only when there is more than one district to choose from.
		if (prefs.getDistricts().size > 1) {
			caption = "Регион: " + session.prefs.currentDistrict.name
			menuItems.add(MainMenuRec(15, caption, R.drawable.district, true))
		}

		return menuItems
	}

	/**
	 * For the non-day theme, LightingColorFilter multiplies by black, giving zero in every
	 * channel, and then adds the White color, so the dialog background becomes that color. The
	 * filter is set before setContentView loads the radio-group layout.
	 */
	private fun createDialog(): Dialog {
		val dialog = Dialog(this)
		if (!prefs.isDayTheme) {
			val window = dialog.getWindow()
			val background = window!!.getDecorView().getBackground()
			background.setColorFilter(LightingColorFilter(Color.BLACK, resources.getColor(R.color.White)))
		}
		dialog.setContentView(R.layout.radiobutton_dialog)
		return dialog
	}

	/**
	 * Builds one radio button per district and checks the one whose idx matches currentDistrict.
	 */
	fun showRegionDialog() {
		val dialog = createDialog()
		dialog.setTitle("Выбор региона")

		val rbGroup = dialog.findViewById<RadioGroup>(R.id.radio_group)
		for (d in session.prefs.getDistricts()) {
			val radioButton = RadioButton(this)
			radioButton.setText(d.name)
			radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
			if (d.idx == session.prefs.currentDistrict.idx) {
				radioButton.setChecked(true)
			}
			radioButton.setOnClickListener(DistrictSelectListener(this, dialog, d))
			rbGroup.addView(radioButton)
		}

		dialog.show()
	}

	/**
	 * Buttons appear in the fixed order auto, day, night, and the one equal to prefs.currThemeMode
	 * is checked.
	 */
	fun showThemeDialog() {
		val dialog = createDialog()
		dialog.setTitle(getString(R.string.dialog_choose_theme_title))

		val rbGroup = dialog.findViewById<RadioGroup>(R.id.radio_group)
		val themes = listOf("auto", "day", "night")

		for (theme in themes) {
			val radioButton = createThemeButton(dialog, theme)
			rbGroup.addView(radioButton)
		}

		dialog.show()
	}

	fun showSoundDialog() {
		val dialog = createDialog()
		dialog.setTitle(getString(R.string.menu_free_order_sound))

		val rbGroup = dialog.findViewById<RadioGroup>(R.id.radio_group)

		val r_bOn = getString(R.string.rb_on)
		val rbOn = createRadioButton(r_bOn)
		rbOn.setChecked(prefs.isSoundFreeOrder())
		rbOn.setOnClickListener(EnableSettingListener(dialog, this))

		val r_bOff = getString(R.string.rb_off)
		val rbOff = createRadioButton(r_bOff)
		rbOff.setChecked(!prefs.isSoundFreeOrder())
		rbOff.setOnClickListener(DisableSettingListener(dialog, this))

		rbGroup.addView(rbOn)
		rbGroup.addView(rbOff)

		dialog.show()
	}

	private fun createThemeButton(dialog: Dialog, theme: String): RadioButton {
		val radioButton = RadioButton(this)

		// Any unknown theme string is labelled with the night theme name.
		val themeName = when (theme) {
			"day" -> getString(R.string.theme_name_day)
			"night" -> getString(R.string.theme_name_night)
			"auto" -> getString(R.string.theme_name_auto)
			else -> getString(R.string.theme_name_night)
		}

		radioButton.setText(themeName)
		radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
		radioButton.setChecked(prefs.currThemeMode == theme)
		radioButton.setOnClickListener(ThemeSelectListener(this, theme, dialog))

		return radioButton
	}

	private fun createRadioButton(r_bOn: String): RadioButton {
		val rbOn = RadioButton(this)
		rbOn.setText(r_bOn)
		rbOn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
		return rbOn
	}

	/**
	 * The pref is written only after setReserveFlag returns, so a CommException leaves it
	 * unchanged and shows a toast instead. The menu is refreshed in both cases.
	 */
	fun sendServerFlag(enableFlag: Boolean) {
		try {
			session.setReserveFlag(enableFlag)
			prefs.isPredvarOrderForAuto = enableFlag
		} catch (e: CommException) {
			e.printStackTrace()
			Toast.makeText(this, "Ошибка при обращение к серверу!", Toast.LENGTH_SHORT).show()
		}

		refreshMenu()
	}

	fun sendFlag(enableFlag: Boolean) {
		try {
			session.sendMeetOrderState(enableFlag)
			// Same order as sendServerFlag: a failed sendMeetOrderState leaves the stored flag unchanged.
			prefs.isMeetOrderForAuto = enableFlag
		} catch (e: CommException) {
			// Unlike sendServerFlag, the failure is reported through the session instead of a
			// toast.
			session.showShortMessage("Ошибка", "Произошла ошибка при отправке данных")
			e.printStackTrace()
		}

		refreshMenu()
	}

	/**
	 * Each adapter position is one row that shows two consecutive records.
	 */
	inner class MenuAdapter : BaseAdapter() {
		private var items: List<MainMenuRec> = ArrayList()

		fun setItems(_list: List<MainMenuRec>) {
			items = _list
			notifyDataSetChanged()
		}

		override fun getCount(): Int {
			// Computes ceil(size / 2): 11 items give floor(5.5 + 0.5) = 6, 10 items give
			// floor(5.5) = 5, and 0 items give 0.
			return Math.floor((items.size / 2f + 0.5f).toDouble()).toInt()
		}

		override fun getItem(position: Int): MainMenuRec? {
			// Returns null past the end, which lets getView detect the missing second record of an
			// odd-length list.
			return if (position >= items.size) null else items[position]
		}

		override fun getItemId(position: Int): Long {
			return 0
		}

		/**
		 * Inflates a fresh row on every call without reusing convertView. Row p shows items 2p and
		 * 2p+1; getCount keeps 2p below size, so rec1 is present.
		 */
		override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
			val inflater = layoutInflater
			val view = inflater.inflate(R.layout.mainmenurec, null)

			val rec1 = getItem(2 * position)
			val btn1 = view.findViewById<Button>(ViewIds.btn1)
			bindButton(btn1, rec1!!)

			val rec2 = getItem(2 * position + 1)
			if (rec2 != null) {
				val btn2 = view.findViewById<Button>(ViewIds.btn2)
				bindButton(btn2, rec2)
			} else {
				// убрать вторую кнопку с экрана
				val btn2 = view.findViewById<Button>(ViewIds.btn2)
				// INVISIBLE rather than GONE keeps the button's layout space in the row.
				btn2.setVisibility(View.INVISIBLE)
			}

			return view
		}

		/**
		 * Puts the icon above the text, applies the record's enabled flag, and stores the record
		 * as the tag for the shared clickListener.
		 */
		private fun bindButton(btn1: Button, rec1: MainMenuRec) {
			btn1.setText(rec1.title)

			//noinspection deprecation
			btn1.setCompoundDrawablesWithIntrinsicBounds(null,
					btn1.getResources().getDrawable(rec1.imageResId), null, null)

			btn1.setOnClickListener(clickListener)
			btn1.setEnabled(rec1.enabled)
			btn1.setTag(rec1)
		}
	}
}
