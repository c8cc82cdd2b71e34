/*
 * A bound service that plays animal sounds through one shared MediaPlayer and reports each change
 * to registered IPlayAudioCallback listeners. Clients get the instance through PlayAudioBinder and
 * register with addCallback. play records the chosen animal, tells the listeners, then asks
 * AnimalAudioManager for a local source and prepares the player asynchronously. resume and pause
 * act on that same player, and onDestroy releases it.
 */
package com.valrobex.gouyu.service

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.IBinder
import com.valrobex.gouyu.AnimalResources
import com.valrobex.gouyu.bean.AnimalBean
import com.valrobex.gouyu.network.AnimalAudioManager

class PlayAudioService : Service() {


    /**
     * Duplicates are allowed, so a listener added twice is notified twice, and removeCallBack
     * drops one occurrence.
     */
    private val callbacks = arrayListOf<IPlayAudioCallback>()

    override fun onBind(intent: Intent?): IBinder {
        return PlayAudioBinder(this)
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        release()
    }

    private val mediaPlayer by lazy { MediaPlayer() }

    /**
     * Holds the most recently requested animal and stays null until the first play; resume checks
     * it to decide whether to start the default sound.
     */
    private var currentPlayAudio: AnimalBean? = null

    fun play(
        animal: AnimalBean,
        isLooping: Boolean = false,
        onError: ((String) -> Unit)? = null,
    ) {
        // Listeners hear pause and then play at once, before the audio is fetched, so the UI
        // changes even while a download is still running.
        callbacks.forEach {
            it.onAudioPause()
            it.onAudioPlay(animal)
        }
        currentPlayAudio = animal
        AnimalAudioManager.getOrDownloadAnimal(animal, this) {
            // Ignore a download that finishes after another animal was chosen
            if (animal != currentPlayAudio) {
                return@getOrDownloadAnimal
            }
            // stop and reset return the shared player to its idle state, so a new data source can
            // be set even while an earlier sound is playing.
            mediaPlayer.stop()
            mediaPlayer.reset()
            mediaPlayer.setDataSource(it)
            mediaPlayer.isLooping = isLooping
            mediaPlayer.setOnErrorListener { mp, _, _ ->
                mp?.reset()
                onError?.invoke("出错了")
                false
            }
            mediaPlayer.setOnPreparedListener { mp ->
                mp.start()
                callbacks.forEach {
                    it.onAudioResume()
                }
            }
            mediaPlayer.setOnCompletionListener {
                callbacks.forEach { it.onAudioCompletion() }
            }
            // Returns at once; playback begins in the prepared listener above, which is also where
            // listeners hear that audio resumed. The listeners are set first, so none can miss it.
            mediaPlayer.prepareAsync()
        }
    }

    fun resume() {
        callbacks.forEach {
            it.onAudioResume()
        }
        // When nothing has been chosen yet, resume starts the first cat sound instead.
        if (currentPlayAudio == null) {

            play(AnimalResources.catResources.first())
        } else {
            if (!isPlay()) {
                mediaPlayer.start()
            }
        }
    }


    fun pause() {
        callbacks.forEach {
            it.onAudioPause()
        }
        if (isPlay()) {
            mediaPlayer.pause()
        }
    }

    private fun release() {
        mediaPlayer.stop()
        mediaPlayer.reset()
        mediaPlayer.release()
    }

    fun isPlay(): Boolean {
        return mediaPlayer.isPlaying
    }

    fun addCallback(callback: IPlayAudioCallback) {
        callbacks.add(callback)
    }

    fun removeCallBack(callback: IPlayAudioCallback) {
        callbacks.remove(callback)
    }

}
