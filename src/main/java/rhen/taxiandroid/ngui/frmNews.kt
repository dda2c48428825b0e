/*
 * Shows a server web page in a WebView and keeps its own list of visited URLs for back navigation.
 * The page is chosen in onCreate from the "showtype" extra, and WEB_PATH must be set before
 * loadInitialPage runs, because that method and the auth handler both read it. The list starts
 * with WEB_PATH, and the WebView client adds each followed link through StringCallback.accept. The
 * back key and the go-back button remove entries from it. HTTP auth on the start page's host is
 * answered with the call sign and session key.
 */
package rhen.taxiandroid.ngui

import android.app.ProgressDialog
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.HttpAuthHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.android.synthetic.main.frmnews.*
import lime.taxi.driver.id175.R

class frmNews : BaseActivity(), StringCallback {
    private lateinit var WEB_PATH: String //путь к веб ресурсу
    var progressDialog: ProgressDialog? = null
    private var showType: Int = 0
    private val searchHistory = ArrayList<String>()

    private inner class CallbackWebViewClient(private val callback: StringCallback) : WebViewClient() {
        override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {
            // The host may carry a port, e.g. "host:8080" splits into ["host", "8080"]. Only the
            // first part is compared, ignoring case, with the host of WEB_PATH.
            val split = host.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val webHost = Uri.parse(WEB_PATH).host
            if ("Contacts Realm via Digest Authentication" == realm && split.isNotEmpty() && webHost != null && webHost.equals(split[0], ignoreCase = true)) {
                // The call sign is sent as the user name and the session key as the password, then
                // the start page is loaded again.
                handler.proceed(prefs.getCallSign().toString(), prefs.sessionKey)
                view.loadUrl(WEB_PATH)
            } else {
                // Another realm or host gets no credentials and no reload of the start page, which
                // would ask again.
                handler.cancel()
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Each followed link is added to searchHistory before it loads, so the back handling
            // can return to it.
            callback.accept(url)
            view.loadUrl(url)
            return false
        }
    }

    /**
     * Cookies are cleared first, so each opening starts with no earlier session. WEB_PATH then
     * becomes the first history entry, and the result is always true.
     */
    private fun loadInitialPage(): Boolean {
        webNews.webChromeClient = NewsChromeClient(this)

        clearCookies(this)

        webNews.loadUrl(WEB_PATH)
        searchHistory.add(WEB_PATH)
        return true
    }

    /**
     * Callers must make sure there are at least two entries. For example, [start, a, b] becomes
     * [start, a], and a is loaded.
     */
    private fun goBackInHistory() {
        searchHistory.removeAt(searchHistory.size - 1)
        webNews.loadUrl(searchHistory[searchHistory.size - 1])
    }

    fun onClickBtnCansel(view: View) {
        finish()
    }

    fun onClickBtnGoBack(view: View) {
        // The WebView's own back stack is used first, and the list only when the WebView has
        // nothing to go back to.
        if (webNews.canGoBack()) {
            webNews.goBack()
            // The list keeps its start page: after a hardware back it may hold that alone while the
            // WebView can still go back.
            if (searchHistory.size > 1) searchHistory.removeAt(searchHistory.size - 1)
        } else {
            if (searchHistory.size > 1) {
                goBackInHistory()
            }
        }
    }

    fun onClickBtnRefresh(view: View) {
        webNews.reload()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.frmnews)

        val extras = intent.extras

        var webpath = ""

        if (extras != null) {
            // A missing extra gives 0, the news page, and a missing "webpath" gives an empty
            // string.
            showType = extras.getInt("showtype", 0)
            webpath = extras.getString("webpath") ?: ""
        }

        cbViewed.setOnClickListener(NewsCheckListener(this))

        llCheckBoxViewed.visibility = View.GONE

        // Only type 2 shows the viewed checkbox, and type 7 loads the given webpath as it is. Any
        // unlisted value falls back to the news page.
        when (showType) {
            0 -> WEB_PATH = prefs.serverUrl + "/autocabinet/news"
            1 -> WEB_PATH = prefs.serverUrl + "/autocabinet/newtp"
            2 -> {
                WEB_PATH = prefs.serverUrl + "/autocabinet/fullnews?idx=" + prefs.breakingNewsId
                llCheckBoxViewed.visibility = View.VISIBLE
            }
            3 -> WEB_PATH = prefs.serverUrl + "/autocabinet/payment_welcome"
            4 -> WEB_PATH = prefs.serverUrl + "/autocabinet/dynkoefdetails"
            5 -> WEB_PATH = prefs.serverUrl + "/autocabinet/features"
            6 -> WEB_PATH = prefs.serverUrl + "/autocabinet/register_phone?returnurl=statistic"
            7 -> WEB_PATH = webpath
            else -> WEB_PATH = prefs.serverUrl + "/autocabinet/news"
        }
        webNews.webViewClient = CallbackWebViewClient(this)
        // Caching is turned off and the cache cleared, so every page is fetched from the server.
        webNews.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webNews.clearCache(true)

        webNews.settings.javaScriptEnabled = true
        webNews.settings.setSupportMultipleWindows(true)

        loadInitialPage()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While more than the start page is listed, back walks the list. With only the start
            // page left, the default key handling takes over.
            if (searchHistory.size > 1) {
                goBackInHistory()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    fun clearCookies(context: Context?) {
        // From API 22 on, cookies are removed through CookieManager and flushed. Older versions go
        // through CookieSyncManager, and nothing is cleared there when context is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookies(null)
            cookieManager.flush()
        } else if (context != null) {
            val cookieSyncMngr = CookieSyncManager.createInstance(context)
            cookieSyncMngr.startSync()
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookie()
            cookieManager.removeSessionCookie()
            cookieSyncMngr.stopSync()
            cookieSyncMngr.sync()
        }
    }

    override fun accept(url: String) {
        searchHistory.add(url)
    }

    companion object
}
