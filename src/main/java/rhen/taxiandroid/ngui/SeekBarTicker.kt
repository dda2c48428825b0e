/*
 * Each run advances the message screen's seek bar by one and reposts itself after 1000 ms until
 * progress reaches max. It then removes its callbacks and finishes the screen.
 */
package rhen.taxiandroid.ngui

import android.widget.SeekBar

internal class SeekBarTicker(private val message: frmMessage) : Runnable {

    override fun run() {
        message.findViewById<SeekBar>(ViewIds.sbProgress).progress = message.findViewById<SeekBar>(ViewIds.sbProgress).progress + 1
        // For example, with max 10 and progress 0, the tenth run finishes the screen.
        if (message.findViewById<SeekBar>(ViewIds.sbProgress).progress < message.findViewById<SeekBar>(ViewIds.sbProgress).max) {
            message.handler.postDelayed(this, 1000)
        } else {
            message.handler.removeCallbacks(this)
            message.finish()
        }
    }
}
