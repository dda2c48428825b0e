/*
 * Releases a finished MediaPlayer and empties its slot in the owning SoundPlayer's players list.
 * The slot index is looked up before release, and release errors are ignored, so the slot is set
 * to null in either case.
 */
package rhen.taxiandroid.system

import android.media.MediaPlayer
import kotlin.jvm.internal.Ref

internal class CompletionListener(owner: SoundPlayer, mp: Ref.ObjectRef<*>, sound: Boolean) : MediaPlayer.OnCompletionListener {
    protected var ref: Ref.ObjectRef<*>
    private val owner: SoundPlayer
    private val sound: Boolean
    override fun onCompletion(player: MediaPlayer?) {
        val index = owner.players.indexOf(player)
        if (player != null) {
            try {
                player.release()
            } catch (e: Exception) {
            }
        }
        owner.players[index] = null
    }

    init {
        this.owner = owner
        ref = mp
        this.sound = sound
    }
}
