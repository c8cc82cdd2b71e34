/*
 * Wraps a PlayAudioService so that bound clients can call it directly.
 */
package com.valrobex.gouyu.service

import android.os.Binder

class PlayAudioBinder(val service: PlayAudioService) : Binder() {
}
