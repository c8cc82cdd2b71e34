/*
 * Ad sources that can show a banner implement this, drawing it into the given container.
 */
package com.valrobex.adlibrary.adInterface

import android.view.ViewGroup

interface IBannerAd {
    fun showBannerAd(container: ViewGroup)
}
