package rhen.taxiandroid.ngui

import android.widget.TextView

internal class ConnectionStatusUpdater(private val owner: ConnectingTimerTask) : Runnable {
	override fun run() {
		frmConnecting.setSecondsElapsed(this.owner.connecting!!,
				this.owner.connecting!!.session.connectAttempt)
		val count = frmConnecting.getSecondsElapsed(this.owner.connecting!!)
		var tt = "Подключение..."
		// The attempt number appears only from the second attempt onward.
		if (count > 1) tt += "\n попытка #$count"

		// Connection state 3 replaces the text with the login message.
		if (this.owner.connecting!!.session.sessionState == 3) tt = "Вход в систему..."

		val tv = this.owner.connecting!!.findViewById<TextView>(ViewIds.tvConnection)
		tv.text = tt
		// Once isLoggedIn is set, the timer stops before the screen closes, so no further updates
		// run.
		if (this.owner.connecting!!.session.isLoggedIn) {
			this.owner.timer!!.cancel()
			this.owner.connecting!!.finish()
		}
	}
}
