package com.valrobex.adlibrary.adInterface

import android.view.ViewGroup
import com.valrobex.adlibrary.ad.AbstractAd

interface ISplashAd {
    /** finishAction ends the splash; a failed ad hands itself to reRequestAction when one is given. */
    fun showSplashAd(container: ViewGroup, finishAction: () -> Unit, reRequestAction: ((AbstractAd) -> Unit)? = null)
}
