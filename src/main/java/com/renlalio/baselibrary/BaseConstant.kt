package com.renlalio.baselibrary

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.renlalio.baselibrary.bean.LoginBean

object BaseConstant {
    var homeActivityCls: Class<out Activity> ?=null
    var splashActivityCls:  Class<out Activity>  ?=null
    var splashAdActivityCls:  Class<out Activity>  ?=null
    val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Read once, when the object is first used, so BaseConstant must not be touched before
     * BaseApplication.onCreate.
     */
    val context: Application = BaseApplication.context
    val channel:String by lazy {
        context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("UMENG_CHANNEL") ?: ""
    }
    var isNoAd=false

    /**
     * The value is set once from the login value at that time; later login changes do not update
     * it unless it is reassigned.
     */
    init {
        val data=LoginBean.liveData.value
        isNoAd=(data?.vip ?: 0)>0
    }

}
