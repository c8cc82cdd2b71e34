/*
 * Holds process-wide settings: activity classes set at runtime, a main-thread handler, the install
 * channel, the ad switch and the server address. Loading this object reads
 * BaseApplication.context, so it must not be touched before Application.onCreate.
 */
package com.renlalio.baselibrary

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.utils.SPUtil

object BaseConstant {
    var homeActivityCls: Class<out Activity> ?=null
    var splashActivityCls:  Class<out Activity>  ?=null
    var splashAdActivityCls:  Class<out Activity>  ?=null
    val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    val context: Application = BaseApplication.context
    /**
     * Empty when the manifest has no such meta-data entry.
     */
    val channel:String by lazy {
        context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("UMENG_CHANNEL") ?: ""
    }
    var isNoAd=false

    /** Base URL of the app's own server (ad config, accounts, audio, feedback); the SPUtil setting [SERVER_URL_KEY] points it elsewhere. */
    const val SERVER_URL_KEY = "server_url"
    /**
     * Read from SPUtil on every access, so a stored value applies on the next read; the literal is
     * only the fallback.
     */
    val serverUrl: String get() = SPUtil.getInstance().getString(SERVER_URL_KEY, "http://203.0.113.10:8080")!!

    init {
        val data=LoginBean.liveData.value
        // Computed once, when the object loads; a vip of 1 turns ads off, and missing login data
        // counts as 0.
        isNoAd=(data?.vip ?: 0)>0
    }

}
