/*
 * Starts a reward video, reporting its events to a callback that may be null.
 */
package com.valrobex.adlibrary.adInterface

interface IVideoAd {
    fun showRewardVideoAd(rewardVideoCallback: IRewardVideoCallback?)
}
