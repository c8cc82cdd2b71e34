/*
 * Wraps the GDT ad SDK for one activity, covering splash, native, banner, interstitial and
 * rewarded-video ads. Each show method builds a fresh SDK ad object with a listener, stores it in
 * a field and starts a load. The listener then shows the ad, puts its view into the caller's
 * container, or passes events on to caller callbacks. MobclickAgent events count requests, errors,
 * successes and exposures for splash and native ads. When a splash or native ad fails, this
 * instance is handed to reRequestAction so the caller can try again elsewhere.
 */
package com.valrobex.adlibrary.ad

import android.app.Activity
import android.app.Application
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.ads.cfg.DownAPPConfirmPolicy
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.comm.util.AdError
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
import kotlin.math.roundToInt

/**
 * Each field holds the most recent SDK object of its kind and is replaced on every show call.
 * Listeners read these fields back, for example to show the interstitial or rewarded video once it
 * has loaded.
 */
class GDT_AD constructor(private val activity: Activity) : AbstractAd(activity), ISplashAd,
        INativeAd, IBannerAd,
        IInsertAd, IVideoAd {

    private var splashAD: SplashAD? = null
    private var nativeExpressAD: NativeExpressAD? = null
    /**
     * The native view currently in the caller's container, which is swapped out when a new native
     * ad loads.
     */
    private var nativeExpressADView: NativeExpressADView? = null
    private var unifiedBannerView: UnifiedBannerView? = null
    private var interstitialAD: UnifiedInterstitialAD? = null
    private var rewardVideoAD: RewardVideoAD? = null

    companion object {
        /**
         * Passes the application and the app key to GDTAdSdk.init; the show methods below do not
         * call it themselves.
         */
        fun init(application: Application) {
            GDTAdSdk.init(application, AdConstants.kGDTMobSDKAppKey)
        }
    }


    /**
     * finishAction runs when the splash is dismissed, or when no ad is returned and
     * reRequestAction is null. Otherwise, ending the splash is left to reRequestAction.
     */
    override fun showSplashAd(container: ViewGroup, finishAction: () -> Unit, reRequestAction: ((AbstractAd) -> Unit)?) {
        MobclickAgent.onEvent(activity, AdConstants.SPLASH_REQUEST_GDT)
        splashAD = SplashAD(activity, AdConstants.kGDTMobSDKKaiPingKey,
                object : SplashADListener {
                    // iLog is given the listener object here, not GDT_AD, because inside an object
                    // expression a plain this refers to the anonymous listener.
                    override fun onADDismissed() {
                        iLog(this, "onADDismissed")
                        finishAction.invoke()
                    }

                    override fun onNoAD(adError: AdError) {
                        MobclickAgent.onEvent(activity, AdConstants.SPLASH_ERROR_GDT)

                        eLog(this, " 广点通开屏 adError==code:${adError.errorCode} msg:${adError.errorMsg}")

                        if (reRequestAction != null) {
                            // this@GDT_AD is needed to pass the ad wrapper itself rather than the
                            // listener. In this branch finishAction is not called.
                            reRequestAction.invoke(this@GDT_AD)
                        } else {
                            finishAction.invoke()
                        }
                    }

                    override fun onADPresent() {
                        MobclickAgent.onEvent(activity, AdConstants.SPLASH_REQUEST_SUCCESS_GDT)

                        iLog(this, "onADPresent")
                    }

                    override fun onADClicked() {
                        iLog(this, "onADClicked")
                    }

                    override fun onADTick(millisUntilFinished: Long) {
                        iLog(this, "SplashADTick: ${millisUntilFinished}ms")
                    }

                    // Exposure is counted apart from onADPresent, so the request, success and show
                    // events can differ from one another.
                    override fun onADExposure() {
                        MobclickAgent.onEvent(activity, AdConstants.SPLASH_SHOW_GDT)
                        iLog(this, "onADExposure:")
                    }

                    override fun onADLoaded(expireTimestamp: Long) {

                    }
                }, 0)

        splashAD?.fetchAndShowIn(container)
    }

    /**
     * Requests one native ad via loadAD(1). Both a load failure and a render failure go to
     * reRequestAction, and nothing else happens when it is null.
     */
    override fun showNativeAd(container: ViewGroup, adCount: Int, reRequestAction: ((AbstractAd) -> Unit)?) {
        MobclickAgent.onEvent(activity, AdConstants.NATIVE_REQUEST_GDT)
        nativeExpressAD = NativeExpressAD(activity, ADSize(-2, -1), AdConstants.kGDTMobSDKNativeKey, object : NativeExpressAD.NativeExpressADListener {
            override fun onNoAD(adError: AdError) {
                MobclickAgent.onEvent(activity, AdConstants.NATIVE_ERROR_GDT)

                eLog(this, "广点通原生code:${adError.errorCode} msg:${adError.errorMsg}")
                reRequestAction?.invoke(this@GDT_AD)
            }

            override fun onADLoaded(list: MutableList<NativeExpressADView>) {
                MobclickAgent.onEvent(activity, AdConstants.NATIVE_REQUEST_SUCCESS_GDT)
                iLog(this, "initGDT_NativeExpressAD_onADLoaded")
                // Removing and destroying the old view before adding the new one keeps at most one
                // native view from this class in the container across repeated calls.
                if (nativeExpressADView != null) {
                    container.removeView(nativeExpressADView)
                    nativeExpressADView?.destroy()
                }
                // Assumes the list holds at least one view, since loadAD(1) below asks for exactly
                // one. The previous view is taken out and destroyed first, so only one native view
                // is held at a time.
                nativeExpressADView = list[0]
                // A hidden container is made visible so the newly added view can be seen.
                if (container.visibility != View.VISIBLE) {
                    container.visibility = View.VISIBLE
                }
                container.addView(nativeExpressADView)
                // Rendering starts only after the view is attached, and the result arrives in
                // onRenderSuccess or onRenderFail.
                nativeExpressADView?.render()
            }

            override fun onRenderFail(nativeExpressADView: NativeExpressADView) {
                MobclickAgent.onEvent(activity, AdConstants.NATIVE_FAIL_GDT)
                iLog(this, "initGDT_NativeExpressAD_onRenderFail")
                reRequestAction?.invoke(this@GDT_AD)
            }

            override fun onRenderSuccess(nativeExpressADView: NativeExpressADView) {
                iLog(this, "initGDT_NativeExpressAD_onRenderSuccess")
            }

            override fun onADExposure(nativeExpressADView: NativeExpressADView) {
                MobclickAgent.onEvent(activity, AdConstants.NATIVE_SHOW_GDT)

                iLog(this, "initGDT_NativeExpressAD_onADExposure")
            }

            override fun onADClicked(nativeExpressADView: NativeExpressADView) {
                iLog(this, "initGDT_NativeExpressAD_onADClicked")
            }

            override fun onADClosed(nativeExpressADView: NativeExpressADView) {
                iLog(this, "initGDT_NativeExpressAD_onADClosed")
            }

            override fun onADLeftApplication(nativeExpressADView: NativeExpressADView) {
                iLog(this, "initGDT_NativeExpressAD_onADLeftApplication")
            }

        })

        nativeExpressAD?.loadAD(1)
        nativeExpressAD?.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default)
    }

    /**
     * Destroys the previous banner before building a new one. A banner failure is only logged,
     * with no retry callback and no change to the container.
     */
    override fun showBannerAd(container: ViewGroup) {
        unifiedBannerView?.destroy()
        unifiedBannerView = UnifiedBannerView(activity, AdConstants.kGDTMobSDKBannerKey, object : UnifiedBannerADListener {
            override fun onNoAD(adError: AdError?) {
                eLog(this, "广点通Banner广告" + "code:${adError?.errorCode} msg:${adError?.errorMsg}")
            }

            override fun onADReceive() {
                // Clears every child of the container, not only a previous banner, before the new
                // banner is added.
                container.removeAllViews()
                if (container.visibility != View.VISIBLE) {
                    container.visibility = View.VISIBLE
                }

                val dm = activity.resources.displayMetrics
                val screenWidth = dm.widthPixels
                // The height is the screen width divided by 6.4 and rounded. For example, a width
                // of 1080 gives 168.75, which rounds to 169 pixels.
                val height = (screenWidth / 6.4f).roundToInt()

                // The banner gets explicit FrameLayout parameters: full screen width and the
                // derived height.
                container.addView(unifiedBannerView, FrameLayout.LayoutParams(screenWidth, height)) //设置广告条
            }

            override fun onADExposure() {

            }

            override fun onADClosed() {

            }

            override fun onADLeftApplication() {

            }

            override fun onADClicked() {

            }

        })
        unifiedBannerView?.loadAD()
    }

    /**
     * Loads an interstitial and shows it as soon as it is received. A failure is only logged.
     */
    override fun showInsertAd() {
        interstitialAD = UnifiedInterstitialAD(activity, AdConstants.kGDTMobSDKChaPingKey,
                object : UnifiedInterstitialADListener {
                    override fun onADReceive() {
                        // The field is assigned before loadAD runs below, so by the time this
                        // callback fires it refers to the object just built.
                        interstitialAD?.show()
                    }

                    override fun onNoAD(error: AdError?) {
                        eLog(this, "广点通  插屏广告" + "code:${error?.errorCode} msg:${error?.errorMsg}")
                    }

                    override fun onADClosed() {

                    }

                    override fun onADExposure() {

                    }

                    override fun onADLeftApplication() {

                    }

                    override fun onADClicked() {

                    }

                    override fun onADOpened() {

                    }

                    override fun onVideoCached() {

                    }

                    override fun onRenderSuccess() {

                    }

                    override fun onRenderFail() {

                    }

                })
        interstitialAD?.loadAD()
    }

    /**
     * Loads a rewarded video and shows it from onADLoad. Caching, reward, completion and errors
     * are forwarded to rewardVideoCallback. With a null callback the video still plays, but
     * nothing is reported.
     */
    override fun showRewardVideoAd(rewardVideoCallback: IRewardVideoCallback?) {
        rewardVideoAD = RewardVideoAD(activity, AdConstants.kGDTMobSDKJiLiKey, object : RewardVideoADListener {
            override fun onADShow() {
                Log.i("onADShow", "GDT")
            }

            override fun onVideoCached() {
                rewardVideoCallback?.onLoadVideoCached()
            }

            override fun onReward(rewardMap: MutableMap<String, Any>?) {
                // The reward map is ignored, and the callback always receives true, 1 and an empty
                // string.
                rewardVideoCallback?.onRewardVerify(true, 1, "")
            }

            override fun onADClick() {
            }

            override fun onADLoad() {
                rewardVideoAD?.showAD()
            }

            override fun onVideoComplete() {
                rewardVideoCallback?.onVideoComplete()
            }

            override fun onADExpose() {
            }

            override fun onADClose() {
            }

            override fun onError(adError: AdError?) {
                // The caller is notified before the null check, so onVideoError runs even when
                // adError is null; only the logging is skipped.
                rewardVideoCallback?.onVideoError()
                if (adError == null) return
                eLog(this, "广点通 视频 errorCode:${adError.errorCode} errorMsg${adError.errorMsg}")
            }
        })
        rewardVideoAD?.loadAD()
    }
}
