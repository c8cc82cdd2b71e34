/*
 * Runs the ads for one page. The constructor reads that page's ad settings as JSON from SPUtil
 * under the page key. showAd then runs the splash, banner, native and interstitial formats, and
 * each one picks the gdt or toutiao provider by weighted random. Set both containers through the
 * setters before showAd, because each format reads them when it runs. A no-ad window, stored in
 * SPUtil as a count and a timestamp, stops showAd from showing anything. The static map records
 * shown containers so that hideAd can hide them for every controller.
 */
package com.valrobex.adlibrary.manager

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.valrobex.adlibrary.SplashActivity
import com.valrobex.adlibrary.SplashActivityAD
import com.valrobex.adlibrary.ad.GDT_AD
import com.valrobex.adlibrary.ad.TT_AD
import com.valrobex.adlibrary.adInterface.IRewardVideoCallback
import com.valrobex.adlibrary.bean.AdPager
import com.valrobex.adlibrary.bean.AdType
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.baselibrary.utils.iLog
import kotlin.random.Random

class AdController(private val activity: Activity, private val pager: String) {
    companion object {
        const val SEE_VIDEO_AD_TIME_KEY = "see_video_time_key"
        const val SEE_VIDEO_AD_COUNT_KEY = "see_video_count_key"

        /**
         * Gives the no-ad window in milliseconds for a count of watched reward videos. The first
         * tiers are 1 hour, 3 hours and 1 day, then one day is added per extra count, so 5 gives 3
         * days (259,200,000 ms).
         */
        fun getNoAdTime(seeCount: Int) = when (seeCount) {
            0 -> 0L
            1 -> 1000L*60*60
            2 -> 1000L*60*60*3
            3 -> 1000L*60*60*24
            else -> 1000L*60*60*24*(seeCount-2)
        }

        /**
         * Gives label text for the same tiers as getNoAdTime, so the two must change together.
         */
        fun getNoAdTimeTip(seeCount: Int) = when (seeCount) {
            0 -> "未免广告"
            1 -> "免广告1小时"
            2 -> "免广告3小时"
            3 -> "免广告1天"
            else -> "免广告"+(seeCount-2)+"天"
        }

        /**
         * Static, so every controller shares it. It maps a page key to the containers last
         * registered by showAd, and a later showAd for the same page replaces that entry.
         */
        private val adContainerMap = HashMap<String,Array<View?>>()

        /**
         * Hides every registered container, not only this page's, and then empties the map.
         */
        fun hideAd(){
            adContainerMap.entries.forEach { entry ->
                entry.value.forEach { view ->
                    view?.visibility = View.GONE
                }
            }
            adContainerMap.clear()
        }
    }

    private var container: ViewGroup? = null
    private var bannerContainer: ViewGroup? = null
    /**
     * Lazy, so a provider is built only when first used. The fallback callbacks compare against
     * these single instances to tell which provider failed.
     */
    private val gdtAd: GDT_AD by lazy { GDT_AD(activity) }
    private val ttAd: TT_AD by lazy { TT_AD(activity) }

    fun setContainer(container: ViewGroup): AdController {
        this.container = container
        return this
    }

    fun setBannerContainer(container: ViewGroup): AdController {
        this.bannerContainer = container
        return this
    }

    /**
     * Stays null when nothing is stored or the JSON fails to parse, and then every show method
     * does nothing.
     */
    private var adPager: AdPager? = null

    // Picks an ad origin by weighted random over adPercent; null when the ad is switched off
    private val pickAdOrigin: (AdType) -> AdOrigin? = action@{adItem:AdType ->
        if(!adItem.status){
            iLog("页面：$pager,广告开关为关闭状态")
            return@action null
        }
        val adOrigin = adItem.adOrigin
        val adPercent = adItem.adPercent
        // The weights add up as the loop goes. With adPercent [30,70] and a draw of 45, index 0
        // reaches 30, which is not above 45, and index 1 reaches 100, so adOrigin[1] is chosen.
        // Weights that sum to zero make nextInt throw.
        val random = Random.Default.nextInt(adPercent.sum())
        var total = 0
        adPercent.forEachIndexed { index, weight ->
            total += weight
            if (total > random) {
                return@action when {
                    // A name that is not an AdOrigin constant falls back to toutiao, and a weight
                    // with no matching name picks gdt.
                    index < adOrigin.size -> {
                        try {
                            AdOrigin.valueOf(adOrigin[index])
                        } catch (e: Exception) {
                            AdOrigin.toutiao
                        }
                    }
                    else -> {
                        AdOrigin.gdt
                    }
                }
            }
        }
        null
    }

    init {
        try {
            // If this throws, a SplashActivity goes home at once.
            val json = SPUtil.getInstance().getString(this.pager)
            this.adPager = Gson().fromJson(json, AdPager::class.java)
        } catch (e: Exception) {
            if(activity is SplashActivity){
                activity.gotoHome()
            }
        }
    }

    fun showAd(){
        // The window is measured from the stored timestamp. With count 1 and a timestamp 30
        // minutes old, 1,800,000 < 3,600,000 ms, so no ad is shown and splash screens leave after
        // a delay.
        if(System.currentTimeMillis()-SPUtil.getInstance().getLong(SEE_VIDEO_AD_TIME_KEY,0L)< getNoAdTime(SPUtil.getInstance().getInt(
                SEE_VIDEO_AD_COUNT_KEY,0))){
            when(activity){
                is SplashActivity ->{
                    BaseConstant.mainHandler.postDelayed({
                        activity.gotoHome()
                    },1000)
                }
                is SplashActivityAD ->{
                    BaseConstant.mainHandler.postDelayed({
                        activity.finish()
                    },500L)
                }
            }
            return
        }
        // Once the window has passed, both values are reset, so the next window starts again at
        // the first tier.
        SPUtil.getInstance().putInt(SEE_VIDEO_AD_COUNT_KEY,0)
        SPUtil.getInstance().putLong(SEE_VIDEO_AD_TIME_KEY,0L)
        // There is no return here, so the show methods still run, but each one does nothing while
        // adPager is null.
        if(adPager==null){
            if(activity is SplashActivity){
                activity.gotoHome()
            }
        }
        showSplash()
        showBanner()
        // Native is posted on the container, so it runs later on the UI thread and not inside this
        // call.
        container?.post { showNative() }
        showInsert()
        // Registered even when every format was skipped.
        adContainerMap[pager] = arrayOf(container,bannerContainer)
    }

    private fun showSplash(){
        // SplashActivity goes home and any other activity finishes. The providers receive this
        // action and decide when it runs.
        val finishAction= {
            when(activity){
                is SplashActivity ->{ activity.gotoHome() }
                else ->{ activity.finish() }
            }
        }
        // Without a spread_screen setting nothing runs, not even finishAction. When the switch is
        // off, the activity leaves after one second.
        adPager?.spread_screen?.let { adItem ->
            pickAdOrigin(adItem)?.let { adOrigin->
                when(adOrigin){
                    AdOrigin.gdt -> gdtAd
                    AdOrigin.toutiao -> ttAd
                }.showSplashAd(container?:return,finishAction){
                    // Fall back to the other ad origin
                    if(it==gdtAd){
                        // Only one fallback is tried. If it also fails, the other ad's own
                        // handling decides whether finishAction runs.
                        ttAd.showSplashAd(container?:return@showSplashAd,finishAction)
                    } else {
                        gdtAd.showSplashAd(container?:return@showSplashAd,finishAction)
                    }
                }
            }?:BaseConstant.mainHandler.postDelayed({finishAction()},1000)
        }
    }

    private fun showBanner(){
        // Rate-limited per page. The last show time in ms is stored under "banner" plus the page
        // key, and times is the smallest gap in seconds. For example, times 60 with a show 30
        // seconds ago skips the banner.
        adPager?.banner_screen?.let { adItem ->
            if((System.currentTimeMillis()-SPUtil.getInstance().getLong("banner$pager",0))/1000<adItem.times){
                return
            }
            pickAdOrigin(adItem)?.let { adOrigin->
                when(adOrigin){
                    AdOrigin.gdt -> gdtAd
                    AdOrigin.toutiao -> ttAd
                }.apply {
                    // The time is saved before showBannerAd, so the gap counts from the attempt
                    // even if no ad loads or there is no banner container.
                    SPUtil.getInstance().putLong("banner$pager",System.currentTimeMillis())
                    bannerContainer?.let { group ->
                        this.showBannerAd(group)
                    }
                }
            }
        }


    }

    private fun showNative(){
        // Uses the same per-page rate limit as the banner, under the "native" key.
        adPager?.native_screen?.let { adItem ->
            if((System.currentTimeMillis()-SPUtil.getInstance().getLong("native$pager",0))/1000<adItem.times){
                return
            }
            pickAdOrigin(adItem)?.let { adOrigin->
                when(adOrigin){
                    AdOrigin.gdt -> gdtAd
                    AdOrigin.toutiao -> ttAd
                }.apply {
                    SPUtil.getInstance().putLong("native$pager",System.currentTimeMillis())
                    container?.let { group ->
                        this.showNativeAd(group){
                            // Fall back to the other ad origin
                            if(it==gdtAd){
                                ttAd.showNativeAd(container?:return@showNativeAd)
                            } else {
                                gdtAd.showNativeAd(container?:return@showNativeAd)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun showInsert(){
        // Uses the same rate limit under the "insert" key. The interstitial needs no container.
        adPager?.insert_screen?.let { adItem ->
            if((System.currentTimeMillis()-SPUtil.getInstance().getLong("insert$pager",0))/1000<adItem.times){
                return
            }
            pickAdOrigin(adItem)?.let { adOrigin->
                when(adOrigin){
                    AdOrigin.gdt -> gdtAd
                    AdOrigin.toutiao -> ttAd
                }.apply {
                    SPUtil.getInstance().putLong("insert$pager",System.currentTimeMillis())
                    this.showInsertAd()
                }
            }
        }
    }

    /**
     * Neither the status switch nor the no-ad window is checked here. Without an incentive_video
     * setting, neither callback runs.
     */
    fun showRewardVideoAd(completeAction:()->Unit,errorAction:()->Unit){
        adPager?.incentive_video?.let { adItem ->
            val adOrigin = adItem.adOrigin
            val adPercent = adItem.adPercent
            val random = Random.Default.nextInt(adPercent.sum())
            var total = 0
            // Used when no weight is crossed; this matches pickAdOrigin's pick otherwise.
            var origin = AdOrigin.toutiao
            for (index in adPercent.indices) {
                total += adPercent[index]
                if (total > random) {
                    origin = when {
                        index < adOrigin.size -> {
                            try {
                                AdOrigin.valueOf(adOrigin[index])
                            } catch (e: Exception) {
                                AdOrigin.toutiao
                            }
                        }
                        else -> {
                            AdOrigin.gdt
                        }
                    }
                    break
                }
            }

            val ad = when(origin){
                AdOrigin.gdt -> gdtAd
                AdOrigin.toutiao -> ttAd
            }
            ad.showRewardVideoAd(object: IRewardVideoCallback {
                override fun onRewardVerify(
                    isValid: Boolean,
                    rewardCount: Int,
                    rewardName: String
                ) {
                    // An invalid reward calls neither callback.
                    if (isValid) completeAction()
                }

                override fun onVideoError() {
                    // Errors go straight to errorAction, and the other provider is not tried.
                    errorAction()
                }
            })
        }
    }
}
