/*
 * Shows a confirmation screen whose text, button label, icon and optional extra info all come from
 * intent extras. It reports the driver's choice to the caller as RESULT_OK or RESULT_CANCELED with
 * an empty Intent. One exact button name selects an alternate layout, so the optional fine-info
 * view is looked up and null-checked rather than assumed.
 */
package rhen.taxiandroid.ngui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import lime.taxi.driver.id175.R

class frmConfirmation : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The extras bundle and its text key are required, and a missing one makes !! throw. A
        // missing iconid reads as 0 through getInt, and getDrawable throws
        // Resources.NotFoundException for 0.
        val bundle: Bundle = intent.extras!!
        val buttonName: String? = bundle.getString("namebutton")
        val text: String = bundle.getString("text")!!
        val iconId: Int = bundle.getInt("iconid")
        val buttonVisible: Boolean = bundle.getBoolean("visiblebtn")
        val fineInfo = bundle.getString("fineinfo")
        if (buttonName == "ТРЕВОГА") {
            setContentView(R.layout.frmconfirmationalarm)
        } else {
            setContentView(R.layout.frmconfirmation)
        }
        // Nothing to confirm: accept right away
        if (buttonVisible && text.isEmpty()) {
            // finish only marks the activity to close, so onCreate keeps going and still fills in
            // the views below.
            onClickBtnConfirm(null)
        }
        (findViewById<View>(R.id.tvConfirm) as TextView).text = text
        val button = findViewById<View>(R.id.btnConfirm) as Button
        button.text = buttonName
        button.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(iconId), null, null)
        if (!buttonVisible) {
            button.visibility = View.INVISIBLE
        }
        val textView = findViewById<TextView>(R.id.tvFineInfo)
        // findViewById returns null when the chosen layout has no such view, and this whole block
        // is then skipped.
        if (textView != null) {
            // Absent or empty info hides the view and returns early, because nothing after this
            // point remains to be set up.
            if (fineInfo == null || fineInfo == "") {
                textView.visibility = View.GONE
                return
            }
            textView.visibility = View.VISIBLE
            textView.text = fineInfo
            var colorId = R.color.Red
            if (!prefs.isDayTheme) {
                colorId = R.color.Red_dark
            }
            textView.setBackgroundColor(textView.resources.getColor(colorId))
        }
    }

    /**
     * Takes a nullable View so onCreate can call it directly with null.
     */
    fun onClickBtnConfirm(view: View?) {
        setResult(RESULT_OK, Intent())
        finish()
    }

    fun onClickBtnCansel(view: View) {
        setResult(RESULT_CANCELED, Intent())
        finish()
    }
}
