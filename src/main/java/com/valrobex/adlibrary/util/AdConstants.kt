/*
 * Holds the ad slot IDs and the string keys and names shared by the ad library. Each slot ID is
 * read once, on first access, from SPUtil under a key of the same name, and falls back to a fixed
 * placeholder. AdUtil.askADConfig writes those same keys from the server config, so a stored value
 * is only used if it was written before the property was first read in the process. The remaining
 * constants are plain strings: storage keys for ad times and pages, platform-tagged request,
 * success, show, error and timeout names, and the splash switch and period keys.
 */
package com.valrobex.adlibrary.util

import com.renlalio.baselibrary.utils.SPUtil

object AdConstants {

    /**
     * 常量 Key
     */
    val kTouTiaoAppKey by lazy { SPUtil.getInstance().getString("kTouTiaoAppKey", "YOUR_TOUTIAO_APP_ID") ?: "YOUR_TOUTIAO_APP_ID" }
    /**
     * Because each property uses lazy, the value seen on first access is kept for the rest of the
     * process, and later writes by askADConfig are not picked up until restart. The ?: fallback
     * repeats the default in case getString returns null.
     */
    val kTouTiaoKaiPing by lazy { SPUtil.getInstance().getString("kTouTiaoKaiPing", "YOUR_TOUTIAO_SPLASH_SLOT_ID") ?: "YOUR_TOUTIAO_SPLASH_SLOT_ID" }
    val kTouTiaoBannerKey by lazy { SPUtil.getInstance().getString("kTouTiaoBannerKey", "YOUR_TOUTIAO_BANNER_SLOT_ID") ?: "YOUR_TOUTIAO_BANNER_SLOT_ID" }
    val kTouTiaoChaPingKey by lazy { SPUtil.getInstance().getString("kTouTiaoChaPingKey", "YOUR_TOUTIAO_INTERSTITIAL_SLOT_ID") ?: "YOUR_TOUTIAO_INTERSTITIAL_SLOT_ID" }
    val kTouTiaoJiLiKey by lazy { SPUtil.getInstance().getString("kTouTiaoJiLiKey", "YOUR_TOUTIAO_REWARD_SLOT_ID") ?: "YOUR_TOUTIAO_REWARD_SLOT_ID" }
    val kTouTiaoSeniorKey by lazy { SPUtil.getInstance().getString("kTouTiaoSeniorKey", "YOUR_TOUTIAO_SENIOR_SLOT_ID") ?: "YOUR_TOUTIAO_SENIOR_SLOT_ID" }

    /**
     * The GDT keys follow the same lazy read-once rule as the TouTiao ones, and each SPUtil key
     * string must match the one written in askADConfig exactly.
     */
    val kGDTMobSDKAppKey by lazy { SPUtil.getInstance().getString("kGDTMobSDKAppKey", "YOUR_GDT_APP_ID") ?: "YOUR_GDT_APP_ID" }
    val kGDTMobSDKChaPingKey by lazy {
        SPUtil.getInstance().getString("kGDTMobSDKChaPingKey", "YOUR_GDT_INTERSTITIAL_SLOT_ID") ?: "YOUR_GDT_INTERSTITIAL_SLOT_ID"
    }
    val kGDTMobSDKKaiPingKey by lazy {
        SPUtil.getInstance().getString("kGDTMobSDKKaiPingKey", "YOUR_GDT_SPLASH_SLOT_ID") ?: "YOUR_GDT_SPLASH_SLOT_ID"
    }
    val kGDTMobSDKBannerKey by lazy { SPUtil.getInstance().getString("kGDTMobSDKBannerKey", "YOUR_GDT_BANNER_SLOT_ID") ?: "YOUR_GDT_BANNER_SLOT_ID" }
    val kGDTMobSDKNativeKey by lazy { SPUtil.getInstance().getString("kGDTMobSDKNativeKey", "YOUR_GDT_NATIVE_SLOT_ID") ?: "YOUR_GDT_NATIVE_SLOT_ID" }
    val kGDTMobSDKJiLiKey by lazy { SPUtil.getInstance().getString("kGDTMobSDKJiLiKey", "YOUR_GDT_REWARD_SLOT_ID") ?: "YOUR_GDT_REWARD_SLOT_ID" }

    /**
     * 广告时间 Key
     */
    const val BANNER_TIME_KEY = "banner"
    /**
     * These four short keys are kept apart from the slot IDs, one for each ad form: banner,
     * native, insert and splash.
     */
    const val NATIVE_TIME_KEY = "native"
    const val INSERT_TIME_KEY = "insert"
    const val SPLASH_TIME_KEY = "splash"
    /**
     * 启动页 数据
     */
    const val START_PAGE = "start_page"
    /**
     * 首页
     */
    const val HOME_PAGE = "home_page"
    /**
     * Each page constant is both a field name in the server's data object and the SPUtil key that
     * section is stored under, so renaming one changes both the JSON lookup and the stored key.
     */
    const val cat_page = "cat_page"
    const val dog_page = "dog_page"
    const val zoo_page = "zoo_page"
    const val exit_page = "exit_page"
    const val setting_page = "setting_page"


    /**
     * The TouTiao names come in splash and native pairs for each stage, and only splash has a
     * timeout name.
     */
    const val SPLASH_REQUEST_TT = "spreadRequest_toutiao"
    const val NATIVE_REQUEST_TT = "nativeRequest_toutiao"

    const val SPLASH_REQUEST_SUCCESS_TT = "spreadRequestSuccess_toutiao"
    const val NATIVE_REQUEST_SUCCESS_TT = "nativeRequestSuccess_toutiao"


    const val SPLASH_SHOW_TT = "spreadShow_toutiao"
    const val NATIVE_SHOW_TT = "nativeShow_toutiao"

    const val SPLASH_ERROR_TT = "spreadRequestError_toutiao"
    const val NATIVE_ERROR_TT = "nativeRequestError_toutiao"

    const val SPLASH_TIME_OUT_TT = "spreadTimeOut_toutiao"



    /**
     * The GDT names mirror the TouTiao set with a _gdt suffix, and GDT alone adds a native
     * render-fail name.
     */
    const val SPLASH_REQUEST_GDT = "spreadRequest_gdt"
    const val NATIVE_REQUEST_GDT = "nativeRequest_gdt"

    const val SPLASH_REQUEST_SUCCESS_GDT = "spreadRequestSuccess_gdt"
    const val NATIVE_REQUEST_SUCCESS_GDT = "nativeRequestSuccess_gdt"


    const val SPLASH_SHOW_GDT = "spreadShow_gdt"
    const val NATIVE_SHOW_GDT = "nativeShow_gdt"

    const val SPLASH_ERROR_GDT = "spreadRequestError_gdt"
    const val NATIVE_ERROR_GDT = "nativeRequestError_gdt"

    const val NATIVE_FAIL_GDT = "nativeonRenderFail_gdt"


    /**
     * 是否开启开屏广告
     */
    const val AD_SPLASH_STATUS = "ad_splash_status"

    /**
     * 开屏广告周期
     */
    const val AD_SPREAD_PERIOD = "ad_spread_period"

}
