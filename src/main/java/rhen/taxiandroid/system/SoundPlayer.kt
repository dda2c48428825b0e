/*
 * Plays wav prompts and spoken cost announcements, looking for each file first in a folder named
 * after the default locale's language and then in the shared sounds folder. Each sound takes a
 * free slot in a 50-slot MediaPlayer pool under one lock, and the completion listener empties the
 * slot and releases the player. Event prompts return once playback starts. announceCost plays a
 * prefix and then the number words one by one, waiting for each to finish, and announceCostAsync
 * runs it on a CostAnnouncer thread.
 */
package rhen.taxiandroid.system

import android.media.AudioManager
import android.media.MediaPlayer
import app.money.Currency
import app.money.LocaleSpeller
import app.money.SpellerFacade
import org.slf4j.LoggerFactory
import java.io.File
import java.math.BigDecimal

class SoundPlayer(private val pathToData: String) {

    /**
     * Id whose free sound plays even when sounds are disabled or allowAll is false; see playFree.
     */
    private var pendingId:Int=0;
    private var enabled:Boolean=true
    fun setEnabled(value:Boolean)
    {
        enabled=value
    }

    private val localization:LocaleSpeller=SpellerFacade.forDefaultLocale()

    private val logger = LoggerFactory.getLogger(SoundPlayer::class.java)

    // Pool of 50 player slots; a null slot is free
    internal val players = ArrayList<MediaPlayer?>()


    private val lock = Any()


    fun playError() {
        playSound("err", true)
    }

    fun playPhoto() {
        playSound("photo", true)
    }

    fun playSiren() {
        playSound("siren", true)
    }
    fun playSirenPredv() {
        playSound("sirenpredv", true)
    }

    fun setPendingId(id:Int){
        pendingId=id
    }
    fun playBeep() {
        playSound("beep", true)
    }

    fun playFree(id:Int,allowAll:Boolean) {
        // Example: with enabled false and pendingId 7, playFree(7,false) still plays, while
        // playFree(3,true) stays silent.
        if ((allowAll&&enabled)||(pendingId==id))
            playSound("free", true)
    }
    fun playFreePredvar(allowAll:Boolean) {
        if (allowAll&&enabled)
            playSound("freepredvar", true)
    }
    fun playAccept() {
        playSound("accept", true)
    }
    fun playTariffChanged() {
        playSound("tariffchanged", true)
    }

    fun announceCostAsync(costFull:BigDecimal,costToPay:BigDecimal,currencyCode: String?){
        val currency=Currency.fromCode(currencyCode)
        CostAnnouncer(this,costFull,costToPay,currency).start()
    }

    internal fun announceCost(costFull:BigDecimal,costToPay:BigDecimal,currency:Currency){
        val wordFormater=localization.forCurrency(currency)
        playSound("announcefullcost",false)
        for (t in wordFormater.toWords(costFull))
            playSound(t,false)
        // compareTo ignores scale, so 100 and 100.00 count as equal and only the full cost is
        // spoken; a different pay amount follows a half-second pause and its own prefix sound.
        if (costToPay.compareTo(costFull)!=0){
            try {
                Thread.sleep(500)
            } catch (e: InterruptedException) {
            }
            playSound("announcepaycost",false)
            for (t in wordFormater.toWords(costToPay))
                playSound(t,false)
        }
    }


    private fun playSound(soundFileWithoutExtension: String, isAsynchronous: Boolean) {
        val language=localization.language
        // With pathToData "/data/", language "ru" and "beep", this tries /data/sounds/ru/beep.wav
        // and then /data/sounds/beep.wav; pathToData is joined as is, so it needs its trailing
        // separator.
        var soundFile = File(pathToData + "sounds/" + language + "/" + soundFileWithoutExtension + ".wav")
        if (!soundFile.exists()) {
            soundFile= File(pathToData + "sounds/" + soundFileWithoutExtension + ".wav")
            if (!soundFile.exists()) {
                logger.error("Ошибка в SoundPlayer.  Не найден звуковой файл. Путь: "+soundFile+". ")
                return
            }
        }

        // The lock is held through the whole wait of a synchronous sound, so any other sound
        // request blocks until that word has finished.
        synchronized(lock) {
            var p:MediaPlayer?=null
            try {
                // The pool is filled with 50 empty slots on the first call only.
                if(players.size==0)
                    for(i in 0..49)
                        players.add(null)
                for(i in 0..49) {
                    if (players[i] == null) {
                        p=MediaPlayer()
                        p.setOnCompletionListener(CompletionListener())
                        p.reset()
                        players[i]=p
                        break
                    }
                }
                // All 50 slots hold players that have not completed, so this request is dropped
                // without sound.
                if(p==null){
                    logger.error("Ошибка в SoundPlayer.  Не найден ни один свободный плеер. Путь: "+soundFile+". ")
                    return
                }
                p.reset()
                p.setAudioStreamType(AudioManager.STREAM_MUSIC)
                p.setDataSource(soundFile.path)
                p.prepare()
                p.isLooping=false
                if (!isAsynchronous) {
                    val loudMinimally=1999f
                    p.setVolume(loudMinimally,loudMinimally)
                }
                p.start()
                if (!isAsynchronous) {
                    // Wait until the sound ends so that announced words play one after another
                    try {
                        while (p.isPlaying) {
                            Thread.sleep(50)
                        }
                    } catch (e: Exception) {
                    }
                }
            } catch (e: Exception) {
                // Errors are only logged, so callers never see playback failures; the player that
                // failed gives back its slot.
                logger.error("Ошибка в SoundPlayer.  Путь: "+soundFile+". ",e)
                if (p != null) {
                    players[players.indexOf(p)] = null
                    p.release()
                }
            }

        }
    }

    /**
     * Attached to every pooled player when it is created; this is how asynchronous sounds give
     * back their slot once they finish.
     */
    private inner class CompletionListener : MediaPlayer.OnCompletionListener {
        override fun onCompletion(mediaPlayer: MediaPlayer) {
            // The slot is freed, not removed, so the pool keeps its 50 places.
            val index = players.indexOf(mediaPlayer)
            if (index >= 0) players[index] = null
            mediaPlayer.release()
        }
    }

}
