/*
 * Shows a connecting screen while a Timer runs ConnectingTimerTask immediately and then once a
 * second. The driver can give up, which cancels the timer, disables connecting in the session and
 * closes the screen.
 */
package rhen.taxiandroid.ngui

import android.os.Bundle
import android.view.View
import android.view.Window
import java.util.Timer
import lime.taxi.driver.id175.R

class frmConnecting : BaseActivity() {

    private var secondsElapsed: Int = 0
    private var timer: Timer? = null

    /**
     * Static accessors give code outside the class read and write access to the private seconds
     * counter.
     */
    companion object {
        fun getSecondsElapsed(connecting: frmConnecting): Int {
            return connecting.secondsElapsed
        }

        fun setSecondsElapsed(connecting: frmConnecting, secondsElapsed: Int) {
            connecting.secondsElapsed = secondsElapsed
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.frmconnecting)
        val timer = Timer()
        timer.schedule(ConnectingTimerTask(timer, this), 0, 1000)
        this.timer = timer
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops the task once the activity is gone; a second cancel after
        // onClickBtnExit has no effect.
        this.timer?.cancel()
    }

    fun onClickBtnExit(view: View) {
        this.timer?.cancel()
        session.setConnectEnabled(false)
        finish()
    }
}
