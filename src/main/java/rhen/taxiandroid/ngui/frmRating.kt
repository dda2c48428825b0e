/*
 * Lets the passenger's rating be picked with one of five buttons; each handler sends the score
 * through session.tracker, returns it to the calling activity as the Int extra "rate" with
 * RESULT_OK, and closes. The back button closes with RESULT_CANCELED and an empty intent, and no
 * rating is tracked.
 */
package rhen.taxiandroid.ngui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window

import lime.taxi.driver.id175.R

class frmRating : BaseActivity() {
    private fun submitRating(rate: Int) {
        session.tracker.trackClientRating(rate)
    }

    fun onClickBtn1(view: View) {
        // Tracking runs before the result is set, so the score is reported even if the caller
        // ignores the returned intent.
        submitRating(1)

        val result = Intent()
        result.putExtra("rate", 1)
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    fun onClickBtn2(view: View) {
        submitRating(2)

        val result = Intent()
        result.putExtra("rate", 2)
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    fun onClickBtn3(view: View) {
        submitRating(3)

        val result = Intent()
        result.putExtra("rate", 3)
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    fun onClickBtn4(view: View) {
        submitRating(4)

        val result = Intent()
        result.putExtra("rate", 4)
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    fun onClickBtn5(view: View) {
        submitRating(5)

        val result = Intent()
        result.putExtra("rate", 5)
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    fun onClickBtnBack(view: View) {
        setResult(Activity.RESULT_CANCELED, Intent())
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.frmrating)
    }
}
