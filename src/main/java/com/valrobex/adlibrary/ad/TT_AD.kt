/*
 * Wraps the TTAdSdk ad SDK so one activity can show splash, native, banner, interstitial and
 * rewarded video ads, and logs request and show events to MobclickAgent. The companion init
 * configures the SDK once. Each show method then uses getAdManager to create a fresh TTAdNative,
 * stored in mTTAdNative, builds an AdSlot, and starts an asynchronous load. Express ads get an
 * interaction listener and are rendered; on render success their view goes into the caller's
 * container or is shown as an interstitial. Splash and native failures go to reRequestAction so a
 * caller can try another AbstractAd, and isLoadVideoAd stops overlapping rewarded video requests.
 */
package com.valrobex.adlibrary.ad

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.valrobex.adlibrary.adInterface.IBannerAd
import com.valrobex.adlibrary.adInterface.IInsertAd
import com.valrobex.adlibrary.adInterface.INativeAd
import com.valrobex.adlibrary.adInterface.IRewardVideoCallback
import com.valrobex.adlibrary.adInterface.ISplashAd
import com.valrobex.adlibrary.adInterface.IVideoAd
import com.valrobex.adlibrary.util.AdConstants
import com.umeng.analytics.MobclickAgent
import com.renlalio.baselibrary.utils.eLog
import com.renlalio.baselibrary.utils.iLog

/**
 * 穿山甲广告
 * **/
class TT_AD(val activity : Activity) : AbstractAd(activity),
    ISplashAd, INativeAd, IBannerAd, IInsertAd , IVideoAd {

    companion object {

        /**
         * Passed only as the timeout argument of loadSplashAd, which the SDK reads as
         * milliseconds. A splash that has not loaded within two seconds ends in onTimeout.
         */
        private const val AD_TIME_OUT = 2000

        /**
         * Builds the SDK config from the app key in AdConstants and the application's own label as
         * its name. The result only reaches the log, so callers are not told whether init failed.
         */
        fun init(context: Context){
            TTAdSdk.init(context, TTAdConfig.Builder()
                .appId(AdConstants.kTouTiaoAppKey)
                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName(context.applicationInfo.loadLabel(context.packageManager).toString())
                .titleBarTheme(1)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .debug(false) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                .directDownloadNetworkType(4)
                .supportMultiProcess(false)
                .build()  , object : TTAdSdk.InitCallback{
                    override fun success() {
                        iLog("头条广告初始化成功")
                    }

                    // The failure code and message are dropped and only a fixed text is logged.
                    override fun fail(code: Int, message: String?) {
                        iLog("头条广告初始化失败")
                    }

                })
        }

        /**
         * Thin accessor to the SDK's manager; every show method calls it to create a new
         * TTAdNative loader.
         */
        fun getAdManager() : TTAdManager{
            return TTAdSdk.getAdManager()
        }
    }


    /**
     * Overwritten by each show call, so it holds only the loader from the most recent request of
     * any ad kind.
     */
    private var mTTAdNative : TTAdNative? = null


    /**
     * Set when a rewarded ad loads and shown later from onRewardVideoCached, after the load
     * callback has returned.
     */
    var videoTTAd: TTRewardVideoAd? = null
    /**
     * True from the start of a rewarded video request until the load fails or the video is cached.
     * While it is true, further showRewardVideoAd calls return at once.
     */
    private var isLoadVideoAd = false

    /**
     * These three each keep the first ad from the latest successful load of their kind and are
     * replaced on the next load.
     */
    private var nativeTTAd : TTNativeExpressAd? = null
    private var bannerTTAd : TTNativeExpressAd? = null
    private var insertTTAd : TTNativeExpressAd? = null


    /**
     * The splash ends in finishAction when the user skips or the countdown runs out. On a load
     * error or timeout, reRequestAction gets this instance, and finishAction runs only when no
     * reRequestAction was given.
     */
    override fun showSplashAd(container: ViewGroup, finishAction: () -> Unit
                              , reRequestAction : ((AbstractAd) -> Unit)? ) {

        MobclickAgent.onEvent(activity,AdConstants.SPLASH_REQUEST_TT)


        mTTAdNative = getAdManager().createAdNative(activity)

        // The accepted image size is the full screen in pixels, for example 1080 x 2340 on such a
        // device.
        val adSlot = AdSlot.Builder()
            .setCodeId(AdConstants.kTouTiaoKaiPing) //广告位id
            .setSupportDeepLink(true)
            .setImageAcceptedSize(activity.resources.displayMetrics.widthPixels,
                activity.resources.displayMetrics.heightPixels)
            .build()

        mTTAdNative?.loadSplashAd(adSlot, object : TTAdNative.SplashAdListener {
            override fun onError(code: Int, message: String?) {
                MobclickAgent.onEvent(activity,AdConstants.SPLASH_ERROR_TT)
                eLog("头条开屏code: $code message:$message")

                // invoke returns Unit, which is never null, so the elvis branch runs only when
                // reRequestAction itself is null.
                reRequestAction?.invoke(this@TT_AD) ?: finishAction.invoke()
            }

            override fun onTimeout() {
                MobclickAgent.onEvent(activity,AdConstants.SPLASH_TIME_OUT_TT)

                reRequestAction?.invoke(this@TT_AD) ?: finishAction.invoke()
            }

            override fun onSplashAdLoad(ad: TTSplashAd?) {
                MobclickAgent.onEvent(activity,AdConstants.SPLASH_REQUEST_SUCCESS_TT)

                iLog("开屏广告请求成功")
                // The splash view replaces whatever the container held. The interaction listener
                // is attached after the view is added.
                ad?.splashView?.let {
                    container.removeAllViews()
                    container.addView(it)
                    ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                        // Clicks and show events are not tracked for the splash; only the two end
                        // paths below matter.
                        override fun onAdClicked(view: View?, type: Int) {
                        }

                        override fun onAdShow(view: View?, type: Int) {
                        }

                        override fun onAdSkip() {
                            finishAction.invoke()
                        }

                        override fun onAdTimeOver() {
                            finishAction.invoke()
                        }
                    })
                }
            }
        }, AD_TIME_OUT)

    }


    /**
     * Requests one express ad sized to the container width in dp. A load error goes only to
     * reRequestAction; there is no finish callback here.
     */
    override fun showNativeAd(container: ViewGroup, adCount: Int, reRequestAction: ((AbstractAd) -> Unit)?) {

        MobclickAgent.onEvent(activity,AdConstants.NATIVE_REQUEST_TT)

        // A container that is not laid out yet reports width 0, so two thirds of the screen is
        // used. With 1080 px at density 3, integer math gives 720 px and then 240 dp. A laid-out
        // 900 px container at density 2.5 gives 360 dp.
        val expandWidthDp = if (container.width == 0) {
            (container.resources.displayMetrics.widthPixels * 2 / 3).toFloat() / container.resources.displayMetrics.density
        } else {
            container.width.toFloat() / container.resources.displayMetrics.density
        }

        mTTAdNative = getAdManager().createAdNative(activity)

        val adSlot = AdSlot.Builder()
            .setCodeId(AdConstants.kTouTiaoSeniorKey) //广告位id
            .setSupportDeepLink(true)
            .setAdCount(1) //请求广告数量为1到3条
            .setExpressViewAcceptedSize(expandWidthDp,0f) //期望模板广告view的size,单位dp
            .setImageAcceptedSize(640, 320) //这个参数设置即可，不影响模板广告的size
            .build()

        mTTAdNative?.loadNativeExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String?) {
                reRequestAction?.invoke(this@TT_AD)
            }

            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                // A null or empty result ends quietly: nothing is shown and reRequestAction is not
                // called.
                if (ads.isNullOrEmpty()) {
                    return
                }
                // Only the first ad is used, which matches the count of 1 in the slot.
                nativeTTAd = ads[0].also {
                    it.setExpressInteractionListener(object : TTNativeExpressAd.AdInteractionListener {
                        // The show event is logged when the SDK reports a real show, not when the
                        // load succeeds.
                        override fun onAdShow(view: View, type: Int) {
                            MobclickAgent.onEvent(activity,AdConstants.NATIVE_SHOW_TT)
                        }

                        override fun onAdClicked(view: View, type: Int) {
                            //广告被点击
                        }

                        override fun onRenderFail(view: View, msg: String?, code: Int) {
                            //广告渲染失败
                        }

                        // The view is added only after rendering succeeds, replacing the
                        // container's old content.
                        override fun onRenderSuccess(view: View, width: Float, height: Float) {
                            container.removeAllViews()
                            container.addView(view)
                        }

                        override fun onAdDismiss() {

                        }
                    })
                    // The listener is set before render() so the render callbacks reach it.
                    it.render()
                }
            }
        })
    }

    /**
     * Unlike splash and native, the banner sends no analytics events and has no re-request path.
     * Load errors and render failures are silently ignored.
     */
    override fun showBannerAd(container: ViewGroup) {
        mTTAdNative = getAdManager().createAdNative(activity)
        //创建banner广告请求参数AdSlot,具体参数含义参考文档
        activity.resources?.displayMetrics?.let {
            // The width is converted with density and the height is fixed at 70 dp. At 1080 px
            // and density 3 this asks for 360 x 70 dp.
            val adSlot = AdSlot.Builder()
                .setCodeId(AdConstants.kTouTiaoBannerKey)  //广告代码位
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量为1到3条
                .setExpressViewAcceptedSize(it.widthPixels/it.density,70f) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 320) //这个参数设置即可，不影响模板广告的size
                .build()
            //请求广告，调用加载广告的异步接口；请求广告；这里是一个Banner广告；

            mTTAdNative?.loadBannerExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
                override fun onError(code: Int, message: String?) {
                }

                // A null or empty list leaves the container unchanged.
                override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                    if (ads.isNullOrEmpty()) {
                        return
                    }
                    bannerTTAd = ads[0].also { ad ->
                        ad.setExpressInteractionListener(object : TTNativeExpressAd.AdInteractionListener {
                            override fun onAdClicked(view: View, type: Int) {
                                //广告被点击
                            }

                            override fun onAdShow(view: View, type: Int) {
                                //广告展示
                            }

                            override fun onRenderFail(view: View, msg: String?, code: Int) {

                                //广告渲染失败
                            }

                            // Same placement as the native ad: the rendered view replaces the
                            // container's contents.
                            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                                container.removeAllViews()
                                container.addView(view)
                            }

                            override fun onAdDismiss() {

                            }
                        })
                        ad.render()
                    }
                }
            })
        }
    }

    /**
     * Requests a 350 x 350 dp express interstitial. It needs no container because it is shown over
     * the activity once rendered.
     */
    override fun showInsertAd() {
        mTTAdNative = getAdManager().createAdNative(activity)

        val adSlot = AdSlot.Builder()
            .setCodeId(AdConstants.kTouTiaoChaPingKey)  //广告代码位
            .setSupportDeepLink(true)
            .setAdCount(1) //请求广告数量为1到3条
            .setExpressViewAcceptedSize(350f,350f) //期望模板广告view的size,单位dp
            .setImageAcceptedSize(640, 320) //这个参数设置即可，不影响模板广告的size
            .build()

        mTTAdNative?.loadInteractionExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String?) {
            }

            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                // No ad means no interstitial and no callback of any kind.
                if (ads.isNullOrEmpty()) {
                    return
                }
                insertTTAd = ads[0].also {
                    it.setExpressInteractionListener(object : TTNativeExpressAd.AdInteractionListener {
                        override fun onAdClicked(view: View, type: Int) {
                            //广告被点击
                        }

                        override fun onAdShow(view: View, type: Int) {
                            //广告展示
                        }

                        override fun onRenderFail(view: View, msg: String?, code: Int) {

                            //广告渲染失败
                        }

                        override fun onRenderSuccess(view: View, width: Float, height: Float) {
                            // Here it is the loaded ad from the enclosing also block, so the ad
                            // shows itself as soon as rendering succeeds.
                            it.showInteractionExpressAd(activity)
                        }

                        override fun onAdDismiss() {

                        }
                    })
                    it.render()
                }
            }
        })

    }

    /**
     * Loads a rewarded video and shows it when caching completes, forwarding playback events to
     * the optional callback. The isLoadVideoAd guard lets only one request run at a time.
     */
    override fun showRewardVideoAd(rewardVideoCallback: IRewardVideoCallback?) {

        if(isLoadVideoAd){
            return
        }

        isLoadVideoAd = true

        // Asks the SDK to request any permissions it still needs before the ad loader is created.
        getAdManager().requestPermissionIfNecessary(activity)

        mTTAdNative = getAdManager().createAdNative(activity)

        //激励视频广告请求的方法
        val adSlot: AdSlot = AdSlot.Builder()
            .setCodeId(AdConstants.kTouTiaoJiLiKey) // 广告位id
            .setSupportDeepLink(true)
            .setAdCount(1) //请求广告数量为1到3条
            .setExpressViewAcceptedSize(350f, 350f) //期望模板广告view的size,单位dp
            //模板广告需要设置期望个性化模板广告的大小,单位dp,代码位是否属于个性化模板广告，请在穿山甲平台查看
            .setImageAcceptedSize(activity.resources.displayMetrics.widthPixels,
                activity.resources.displayMetrics.heightPixels)
            .setUserID("") //用户id,必传参数
            .setOrientation(1) //必填参数，期望视频的播放方向
            .build()

        mTTAdNative?.loadRewardVideoAd(adSlot, object : TTAdNative.RewardVideoAdListener {
            override fun onError(code: Int, message: String?) {
                // Clearing the flag lets the next call try again. The callback is not told about
                // the load error.
                isLoadVideoAd = false
            }

            override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                // The ad is stored but not shown here; showing waits for onRewardVideoCached.
                videoTTAd = ad
                ad?.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
                    override fun onAdShow() {
                        rewardVideoCallback?.onAdShow()
                    }

                    override fun onAdVideoBarClick() {
                        rewardVideoCallback?.onAdVideoBarClick()
                    }

                    override fun onAdClose() {
                        rewardVideoCallback?.onAdClose()
                    }

                    override fun onVideoComplete() {
                        rewardVideoCallback?.onVideoComplete()
                    }

                    override fun onVideoError() {
                        rewardVideoCallback?.onVideoError()
                    }

                    // The SDK's error code and message are dropped, and a null reward name is
                    // passed on as an empty string.
                    override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, errorCode: Int, errorMsg: String?) {

                        rewardVideoCallback?.onRewardVerify(rewardVerify , rewardAmount , rewardName ?: "")

                    }

                    // Skips and the newer reward-arrived event are not forwarded to the callback.
                    override fun onSkippedVideo() {

                    }

                    override fun onRewardArrived(isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {

                    }
                })
            }

            // The flag check makes the stored ad show at most once per request even if caching is
            // reported again. Clearing the flag also allows the next request.
            override fun onRewardVideoCached() {
                if (isLoadVideoAd) {
                    isLoadVideoAd = false
                    videoTTAd?.showRewardVideoAd(activity)
                }
            }

            // This overload does nothing; showing happens only in the no-argument variant above.
            override fun onRewardVideoCached(ad: TTRewardVideoAd?) {
            }
        })

    }

}
