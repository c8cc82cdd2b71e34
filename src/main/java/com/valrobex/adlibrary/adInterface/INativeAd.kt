/*
 * Shows adCount native ads, one by default, in container; reRequestAction, when given, receives an
 * AbstractAd.
 */
package com.valrobex.adlibrary.adInterface

import android.view.ViewGroup
import com.valrobex.adlibrary.ad.AbstractAd

interface INativeAd {
    fun showNativeAd(container: ViewGroup, adCount: Int = 1, reRequestAction: ((AbstractAd) -> Unit)? = null)
}
