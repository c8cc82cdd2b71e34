/*
 * Only onRewardVerify and onVideoError must be overridden; the other reward-video events default
 * to doing nothing.
 */
package com.valrobex.adlibrary.adInterface

interface IRewardVideoCallback {
    fun onRewardVerify(isValid: Boolean, rewardCount: Int, rewardName: String)
    fun onVideoError()
    fun onLoadVideoCached() {}
    fun onAdShow() {}
    fun onAdVideoBarClick() {}
    fun onAdClose() {}
    fun onVideoComplete() {}
}
