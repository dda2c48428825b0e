/*
 * Shows a push message from intent extras, either as plain title and body text or, when a payload
 * with a non-zero type is present, inside a WebView. Type 2 loads the payload as a URL and type 1
 * as base64-encoded HTML. The read event is tracked in every case, even when there are no extras.
 */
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
            val title: String? = it.getString("title")
            val body: String? = it.getString("body")
            val payload: String? = it.getString("payload")
            val payloadType: String? = it.getString("payloadtype")
            // Text mode is used when the payload or its type is missing, or when the type is empty
            // or "0". For example, type "1" with a null payload still falls back to text.
            if (payload == null || payloadType == null || "" == payloadType || "0" == payloadType) {
                findViewById<LinearLayout>(ViewIds.llText).visibility = View.VISIBLE
                findViewById<WebView>(ViewIds.webView).visibility = View.GONE
                findViewById<TextView>(ViewIds.tvTitle).text = title
                findViewById<TextView>(ViewIds.tvBody).text = body
            } else {
                findViewById<LinearLayout>(ViewIds.llText).visibility = View.GONE
                findViewById<WebView>(ViewIds.webView).visibility = View.VISIBLE
                // A type that is not numeric makes toInt throw. A numeric type other than 1 or 2
                // leaves the WebView visible but loads nothing.
                if (payloadType.toInt() == 2) {
                    findViewById<WebView>(ViewIds.webView).loadUrl(payload)
                }
                if (payloadType.toInt() == 1) {
                    // The base64 encoding argument means payload must already be base64 text, not
                    // raw HTML.
                    findViewById<WebView>(ViewIds.webView).loadData(payload, "text/html; charset=utf-8", "base64")
                }
            }
        }
        TaxiApplication.getInstance().tracker.trackFcmRead()
    }

    fun onClickBtnCansel(view: View) {
        finish()
    }
}
