/*
 * Shows the "message" extra and offers two ways out: close, or set the session's open-smena
 * request flag and then close.
 */
package rhen.taxiandroid.ngui

import android.os.Bundle
import android.view.View
import kotlinx.android.synthetic.main.frmopensmena.*
import lime.taxi.driver.id175.R

class frmOpenSmena : BaseActivity() {
    private lateinit var message: String

    fun onClickBtnClose(view: View) {
        finish()
    }

    fun onClickBtnOpenSmena(view: View) {
        session.setOpenSmenaRequested(true)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.frmopensmena)

        val extras = intent.extras
        // The intent must carry extras, or this throws. A missing message shows empty text.
        message = extras!!.getString("message") ?: ""
        textView1.text = message
    }

    companion object
}
