package rhen.taxiandroid.ngui

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import lime.taxi.driver.id175.R

class frmFcmMessage : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.frmfcmmessage)
        findViewById<WebView>(ViewIds.webView).getSettings()
            .setJavaScriptEnabled(true)
        intent.extras?.let {
            val str = "title"
            val string: String? = it.getString(str)
            val str2 = "body"
            val string2: String? = it.getString(str2)
            val str3 = "payload"
            val string3: String? = it.getString(str3)
            val str4 = "payloadtype"
            val str5: String? = it.getString(str4)
            if (string3 == null || str5 == null || "" == str5 || 0.toString() == str5) {
                findViewById<LinearLayout>(ViewIds.llText).visibility = View.VISIBLE
                findViewById<WebView>(ViewIds.webView).visibility = View.GONE
                findViewById<TextView>(ViewIds.tvTitle).text = string
                findViewById<TextView>(ViewIds.tvBody).text = string2
            } else {
                findViewById<LinearLayout>(ViewIds.llText).visibility = View.GONE
                findViewById<WebView>(ViewIds.webView).visibility = View.VISIBLE
                if (str5.toInt() == 2) {
                    findViewById<WebView>(ViewIds.webView).loadUrl(string3)
                }
                if (str5.toInt() == 1) {
                    findViewById<WebView>(ViewIds.webView).loadData(string3, "text/html; charset=utf-8", "base64")
                }
            }
        }
        TaxiApplication.Companion.getInstance().tracker.trackFcmRead()
    }

    fun onClickBtnCansel(view: View) {
        finish()
    }
}
