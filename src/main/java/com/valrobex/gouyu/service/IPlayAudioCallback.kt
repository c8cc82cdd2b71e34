package com.valrobex.gouyu.service

import com.valrobex.gouyu.bean.AnimalBean

/**
 * What PlayAudioService tells its listeners about playback.
 */
interface IPlayAudioCallback {
    fun onAudioPlay(animal: AnimalBean)
    fun onAudioResume()
    fun onAudioPause()
    fun onAudioCompletion()
}
