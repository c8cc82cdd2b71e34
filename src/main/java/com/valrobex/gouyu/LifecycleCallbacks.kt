/*
 * Tracks whether any of the app's activities is visible by counting start and stop callbacks, and
 * on each return to the foreground may launch the splash-ad activity. When the count drops to zero
 * it stores the current time through SPUtil. On the next start it compares the time spent in the
 * background with a configured period in seconds. The two splash screens are skipped, so starting
 * one of them never launches another.
 */
package com.valrobex.gouyu

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.valrobex.adlibrary.util.AdConstants
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.baselibrary.utils.iLog

class LifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    companion object {
        private const val AD_APP_BACKGROUND_TIME = "app_back_time"
    }

    /**
     * Counts activities that are started but not yet stopped. During a switch between two
     * activities the new one starts before the old one stops, so the count stays above zero.
     */
    private var activityFrontCount = 0
    private var isFront = false
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {
        activityFrontCount++
        if (!isFront) {
            isFront = true
            iLog(this, "进入前台", "前后台切换")
            if (!listOf(BaseConstant.splashActivityCls, BaseConstant.splashAdActivityCls).contains(activity::class.java)) {
                gotoSplashADActivity(activity)
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {
        --activityFrontCount
        if (activityFrontCount == 0) {
            iLog(this, "进入后台", "前后台切换")
            isFront = false
            //记录退入后台的时间
            SPUtil.getInstance().putLong(AD_APP_BACKGROUND_TIME, System.currentTimeMillis())
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    private fun gotoSplashADActivity(activity: Activity) {
        //开屏广告打开
        if (SPUtil.getInstance().getBoolean(AdConstants.AD_SPLASH_STATUS) && needSplashAD()) {
            //需要显示开屏广告
            BaseConstant.splashAdActivityCls?.let { activity.run { startActivity(Intent(this, it)) } }
        }
    }

    /**
     * 判断是否需要开屏广告
     *
     * @return true 需要开屏广告
     */
    private fun needSplashAD(): Boolean {
        //比较退出前台时间和回到前台的时间
        val interval: Long = (System.currentTimeMillis() - SPUtil.getInstance()
            .getLong(AD_APP_BACKGROUND_TIME, 0L))
        val intervalSp: Long = SPUtil.getInstance()
            .getInt(AdConstants.AD_SPREAD_PERIOD, 5)
            .toLong() * 1000
        // With the default period of 5, intervalSp is 5000 ms, so 7000 ms in the background gives
        // true. A period of 0 turns the ad off, and if no time was ever stored the interval spans
        // the whole epoch.
        if (interval >= intervalSp && intervalSp != 0L) {
            //如果在后台超过设定秒数,则显示开屏
            return true
        }
        return false
    }


}
