/*
 * Shows the license agreement page from a string resource in a WebView with JavaScript enabled. It
 * wires the reject and accept buttons to LicenseCancelListener and LicenseAcceptListener, each
 * given this activity. The settings object is taken from the application in onCreate and exposed
 * through prefsOf.
 */
package rhen.taxiandroid.ngui

import android.app.Activity
import android.os.Bundle
import android.view.Window
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import lime.taxi.driver.id175.R
import rhen.taxiandroid.system.TaxiSettings

class frmLicenseInfo : Activity() {
    /**
     * Set only in onCreate, so prefsOf called before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var prefs: TaxiSettings
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.frmlicenseinfo)
        // The application context must be a TaxiApplication, or this cast throws
        // ClassCastException.
        prefs = (applicationContext as TaxiApplication).prefs
        val webView = findViewById<WebView>(ViewIds.webView)
        // With a WebViewClient set, links followed in the page load inside this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(WebViewClient())
        val settings: WebSettings = webView.settings
        settings.setJavaScriptEnabled(true)
        webView.loadUrl(getString(R.string.license_agreement_url))
        findViewById<Button>(ViewIds.btnReject).setOnClickListener(
            LicenseCancelListener(this)
        )
        findViewById<Button>(ViewIds.btnOk)
            .setOnClickListener(LicenseAcceptListener(this))
    }

    companion object {
        fun prefsOf(activity: frmLicenseInfo): TaxiSettings {
            return activity.prefs
        }
    }
}
