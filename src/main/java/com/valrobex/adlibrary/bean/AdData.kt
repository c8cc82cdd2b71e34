package com.valrobex.adlibrary.bean

/**
 * The ad config answer's data: the start page's ads and the SDK keys.
 */
class AdData(val start_page: AdPager?, val advertisement: Advertisement?) {
    class Advertisement(
        val kTouTiaoAppKey: String?,
        val kTouTiaoKaiPing: String?,
        val kTouTiaoBannerKey: String?,
        val kTouTiaoChaPingKey: String?,
        val kTouTiaoSeniorKey: String?,
        val kTouTiaoJiLiKey: String?,
        val kGDTMobSDKAppKey: String?,
        val kGDTMobSDKChaPingKey: String?,
        val kGDTMobSDKKaiPingKey: String?,
        val kGDTMobSDKBannerKey: String?,
        val kGDTMobSDKNativeKey: String?,
        val kGDTMobSDKJiLiKey: String?
    )
}
