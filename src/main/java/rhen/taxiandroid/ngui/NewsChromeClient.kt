/*
 * Handles the news WebView's window and progress callbacks. A new-window request goes to an
 * external viewer, and page loading shows in one progress dialog kept on the news screen.
 */
package rhen.taxiandroid.ngui

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Message
import android.webkit.WebChromeClient
import android.webkit.WebView

internal class NewsChromeClient(private val news: frmNews) : WebChromeClient() {
    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message
    ): Boolean {
        // A new-window request opens the link under the touch point in an external viewer; with no
        // link there it opens nothing. Returning false tells WebView no window was created.
        val result: WebView.HitTestResult = view.getHitTestResult()
        val data = result.extra ?: return false
        val browserIntent: Intent =
            Intent(Intent.ACTION_VIEW, Uri.parse(data))
        news.startActivity(browserIntent)
        return false
    }

    override fun onProgressChanged(view: WebView, progress: Int) {
        // Once the screen is finishing, no dialog is created or shown for it.
        if (news.isFinishing()) {
            return
        }
        if (news.progressDialog == null) {
            // The dialog is created lazily and kept in news.progressDialog, so later updates reuse
            // it and only change the percentage text.
            news.progressDialog = ProgressDialog(news)
        }

        val progressDialog: ProgressDialog? = news.progressDialog
        if (progressDialog != null) {
            progressDialog.setMessage("Загрузка страницы..." + progress + "%")
            progressDialog.setIndeterminate(
                true
            )
            progressDialog.setCancelable(true)
            progressDialog.show()
        }
        if (progress == 100) {
            val progressDialog1: ProgressDialog? = news.progressDialog
            if (progressDialog1 != null) {
                progressDialog1.dismiss()
            }
            // Clearing the field at 100 makes the next load build a fresh dialog; for example,
            // updates 40 then 100 show 40%, set 100%, then dismiss.
            news.progressDialog = null
        }
    }

}
