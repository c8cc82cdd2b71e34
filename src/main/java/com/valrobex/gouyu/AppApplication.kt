/*
 * Registers the splash, splash-ad and home screen classes in BaseConstant at process start, then
 * installs LifecycleCallbacks so returning to the foreground can reopen the splash-ad screen.
 */
package com.valrobex.gouyu

import com.valrobex.adlibrary.SplashActivity
import com.valrobex.adlibrary.SplashActivityAD
import com.valrobex.gouyu.ui.activity.HomeActivity
import com.renlalio.baselibrary.BaseApplication
import com.renlalio.baselibrary.BaseConstant

class AppApplication : BaseApplication() {
    override fun onCreate() {
        super.onCreate()
        BaseConstant.splashActivityCls = SplashActivity::class.java
        BaseConstant.splashAdActivityCls = SplashActivityAD::class.java
        BaseConstant.homeActivityCls = HomeActivity::class.java
        registerActivityLifecycleCallbacks(LifecycleCallbacks())
    }
}
