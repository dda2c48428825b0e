/*
 * Shows a history menu with two choices. Message history opens frmMessageHistory for a result, and
 * a returned entry is shown as a message titled "date - caption" before this screen closes. Order
 * history opens frmFreeOrderList as a non-free list with index -1 and a history caption, then
 * closes this screen.
 */
package rhen.taxiandroid.ngui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import lime.taxi.driver.id175.R

class frmHistory : BaseActivity() {
    private val requestCode = 1
    override fun onActivityResult(reqCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(reqCode, resultCode, data)
        if (resultCode == RESULT_OK && reqCode == requestCode) {
            if (data != null) {
                val caption = data.getStringExtra("caption")
                // A result that has data must carry a body extra; the !! throws if it is missing,
                // while a missing caption or date just prints as null.
                val body = data.getStringExtra("body")!!
                val date = data.getStringExtra("date")
                session.showMessage(date + " - " + caption, body)
            }
            // The screen closes on RESULT_OK for this request even when no data came back.
            finish()
        }
    }

    fun onClickBtnBack(view: View) {
        finish()
    }

    fun onClickBtnHistoryMessage(view: View) {
        startActivityForResult(Intent(this, frmMessageHistory::class.java), requestCode)
    }

    fun onClickBtnHistoryOrder(view: View) {
        startActivity(
            Intent(
                baseContext,
                frmFreeOrderList::class.java
            ).putExtra("stoyanidx", -1).putExtra("stoyanname", "История заказов")
                .putExtra("freelist", false)
        )
        finish()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.frmhistory)
    }
}
