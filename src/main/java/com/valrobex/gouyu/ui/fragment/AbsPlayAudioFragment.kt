/*
 * Base fragment that binds to PlayAudioService, registers itself as a playback listener once
 * connected, and forwards play, pause and resume to the service. Until the connection arrives,
 * those three calls do nothing because the service reference is still null.
 */
package com.valrobex.gouyu.ui.fragment

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import androidx.fragment.app.Fragment
import com.valrobex.gouyu.bean.AnimalBean
import com.valrobex.gouyu.service.IPlayAudioCallback
import com.valrobex.gouyu.service.PlayAudioBinder
import com.valrobex.gouyu.service.PlayAudioService

abstract class AbsPlayAudioFragment : Fragment(), IPlayAudioCallback {

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // Any other binder type is ignored, which leaves the service reference null.
            if (binder !is PlayAudioBinder) return
            playAudioService = binder.service
            playAudioService?.addCallback(this@AbsPlayAudioFragment)

        }

        override fun onServiceDisconnected(name: ComponentName?) {
            playAudioService?.removeCallBack(this@AbsPlayAudioFragment)
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // BIND_AUTO_CREATE starts the service if it is not running, and the binding lasts until
        // onDestroy unbinds it.
        context?.bindService(Intent(context, PlayAudioService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    private var playAudioService: PlayAudioService? = null


    protected fun play(animal: AnimalBean) {
        playAudioService?.play(animal)
    }

    protected fun pause() {
        playAudioService?.pause()
    }

    protected fun resume() {
        playAudioService?.resume()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Removing the listener before unbinding stops the service from calling into a destroyed
        // fragment.
        playAudioService?.removeCallBack(this@AbsPlayAudioFragment)
        context?.unbindService(connection)
    }

}
