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
        var str: String
        var str2: String?
        var z: Boolean
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val bundle: Bundle = intent.extras!!
        str2 = bundle.getString("namebutton")
        str = bundle.getString("text")!!
        val i: Int = bundle.getInt("iconid")
        z = bundle.getBoolean("visiblebtn")
        val str3 = bundle.getString("fineinfo")
        if (str2 == "ТРЕВОГА") {
            setContentView(R.layout.frmconfirmationalarm)
        } else {
            setContentView(R.layout.frmconfirmation)
        }
        // Nothing to confirm: accept right away
        if (z && str.isEmpty()) {
            onClickBtnConfirm(null)
        }
        (findViewById<View>(R.id.tvConfirm) as TextView).text = str
        val button = findViewById<View>(R.id.btnConfirm) as Button
        button.text = str2
        button.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(i), null, null)
        if (!z) {
            button.visibility = View.INVISIBLE
        }
        val textView = findViewById<TextView>(R.id.tvFineInfo)
        if (textView != null) {
            if (str3 == null || str3 == "") {
                textView.visibility = View.GONE
                return
            }
            textView.visibility = View.VISIBLE
            textView.text = str3
            var colorId = R.color.Red
            val color = textView.resources.getColor(R.color.Red)
            if (!prefs.isDayTheme) {
                colorId = R.color.Red_dark
            }
            textView.setBackgroundColor(textView.resources.getColor(colorId))
        }
    }

    fun onClickBtnConfirm(view: View?) {
        setResult(RESULT_OK, Intent())
        finish()
    }

    fun onClickBtnCansel(view: View) {
        setResult(RESULT_CANCELED, Intent())
        finish()
    }

    companion object {
    }
}
