/*
 * Dispatches taps on main menu entries. Each tapped view carries a MainMenuRec in its tag, and the
 * record's id picks the action. Several entries open another screen and finish the menu, so it is
 * removed from the back stack. The exit, alarm and photo entries instead start frmConfirmation for
 * a result, and the menu tells those results apart by request codes 2, 1 and 3. The remaining
 * entries open dialogs owned by the menu, or hand off to the map app chooser and leave the menu
 * open.
 */
package rhen.taxiandroid.ngui

import android.content.Intent
import android.view.View
import lime.taxi.driver.id175.R
import rhen.taxiandroid.protocol.AbstractPacketSimpleResponse
import rhen.taxiandroid.protocol.OrderRecord
import rhen.taxiandroid.protocol.tariff.TaxometrTariff
import rhen.taxiandroid.system.MainMenuRec

internal class MainMenuClickListener(private val menu: frmMainMenu) : View.OnClickListener {
    override fun onClick(view: View) {
        // The cast throws if a view is wired to this listener with a missing tag or a tag of
        // another type.
        val rec = view.tag as MainMenuRec

        // Ids outside 1..15 fall to the empty else and do nothing.
        when (rec.id) {
            MainMenuRec.MENUREC_MESSAGE -> {
                val messageList = Intent(menu.baseContext, frmMessageList::class.java)
                menu.startActivity(messageList)
                menu.finish()
            }
            MainMenuRec.MENUREC_PREDVAR_LIST -> {
                val predvarList = Intent(menu, frmReservationOrderList::class.java)
                menu.startActivity(predvarList)
                menu.finish()
            }
            // Starts a trip with no order. It clears the current order, gives the meter no tariff,
            // trip id -1 and the configured extra route count, and resets its state. All of this
            // happens before the meter screen opens, so that screen does not pick up the previous
            // trip's values.
            MainMenuRec.MENUREC_TAXOMETER -> {
                menu.session.clientState.orderRecord = OrderRecord.NullOrderRecord
                // The cast gives the null a declared type, which selects the setTariff overload
                // taking TaxometrTariff?.
                menu.session.gpsMeter.setTariff(null as TaxometrTariff?)
                menu.session.gpsMeter.setTripId(-1)
                menu.session.gpsMeter.setRouteNum(menu.prefs.addRouteCount)
                menu.session.gpsMeter.resetState(false)
                val geozakaz = Intent(menu.baseContext, frmGPSMeter::class.java)
                menu.startActivity(geozakaz)
                menu.finish()
            }
            MainMenuRec.MENUREC_MAP -> {
                // Passes an empty destination with 0.0 coordinates, and the menu is not finished.
                AppChooserAdapter.navigateWithChooser(
                    menu, menu.appListAdapter, menu.session.prefs, "", 0.0, 0.0, true, false
                )
            }
            MainMenuRec.MENUREC_BANKCARD -> {
                val ws = Intent(menu, frmNews::class.java)
                // showtype 3 selects which content frmNews shows; the info entry below passes no
                // showtype.
                ws.putExtra("showtype", 3)
                menu.startActivity(ws)
                menu.finish()
            }
            MainMenuRec.MENUREC_PHOTOSHOOT -> {
                // The !! throws NullPointerException if the session returns no response.
                val photoOsmtrInfo: AbstractPacketSimpleResponse = menu.session.requestPhotoOsmotrInfo()!!
                // Literal backslash-n pairs in the server text become real line breaks, and the
                // confirm button is visible only when the response reports success.
                val attachPhoto =
                    Intent(menu, frmConfirmation::class.java).putExtra("namebutton", "Фотоосмотр").putExtra(
                            "text", photoOsmtrInfo.message.replace("\\n", "\n")
                        ).putExtra("iconid", R.drawable.shoot).putExtra(
                            "visiblebtn", photoOsmtrInfo.isSuccessful
                        )
                // Request code 3 marks this result when frmConfirmation returns to the menu.
                menu.startActivityForResult(attachPhoto, 3)
            }
            MainMenuRec.MENUREC_EXIT -> {
                val quit: Intent =
                    Intent(menu.baseContext, frmConfirmation::class.java).putExtra("namebutton", "ВЫХОД").putExtra(
                            "text",
                            "ВЫ УВЕРЕНЫ ?"
                        )
                        .putExtra(
                            "iconid", R.drawable.close_32x8
                        ).putExtra("visiblebtn", true)
                // Exit happens only after confirmation, which comes back under request code 2.
                menu.startActivityForResult(quit, 2)
            }
            MainMenuRec.MENUREC_INFO -> {
                val archive = Intent(menu, frmNews::class.java)
                menu.startActivity(archive)
                menu.finish()
            }
            MainMenuRec.MENUREC_FREEORDERS_SOUND -> menu.showSoundDialog()
            MainMenuRec.MENUREC_THEME_MODE -> menu.showThemeDialog()
            MainMenuRec.MENUREC_HISTORY -> {
                val history = Intent(menu.baseContext, frmHistory::class.java)
                menu.startActivity(history)
                menu.finish()
            }
            MainMenuRec.MENUREC_ALARM -> {
                val quit: Intent =
                    Intent(
                        menu.baseContext, frmConfirmation::class.java
                    ).putExtra("namebutton", "ТРЕВОГА").putExtra("text", "ВЫ УВЕРЕНЫ ?").putExtra(
                            "iconid", R.drawable.alarm_32x8
                        )
                        .putExtra("visiblebtn", true)
                // Alarm also goes through confirmation, under request code 1, and the menu stays
                // open meanwhile.
                menu.startActivityForResult(quit, 1)
            }
            MainMenuRec.MENUREC_MEETORDER_RECEIVE -> {
                menu.showMeetOrderDialog()
            }

            MainMenuRec.MENUREC_PREDVARORDER_RECEIVE -> {
                menu.showPredvarDialog()
            }
            MainMenuRec.MENUREC_CURRENT_DISTRICT -> {
                menu.showRegionDialog()
            }
            else -> {}
        }
    }
}
