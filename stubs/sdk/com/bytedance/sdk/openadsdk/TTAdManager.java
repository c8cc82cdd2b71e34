// Plain stand-in for the Pangle ad SDK class TTAdManager (no real ads, no network).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class TTAdManager {
    TTAdManager() {}

    public TTAdNative createAdNative(Context context) {
        return new Native(context);
    }

    /** Asks for nothing: the stand-in needs no permissions. */
    public void requestPermissionIfNecessary(Context context) {
    }

    /** Every load reports later on the main thread: onError for a blank code id, else a loaded ad. */
    private static final class Native implements TTAdNative {
        private final Context context;

        Native(Context context) {
            this.context = context;
        }

        /**
         * The timeout argument is ignored here, and onTimeout is never called; the Pangle SDK
         * reports onTimeout when a splash ad does not load within that time.
         */
        @Override
        public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeout) {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    if (StandIn.isBlank(slot.codeId)) {
                        listener.onError(StandIn.NO_AD, "no ad: code id is blank");
                    } else {
                        listener.onSplashAdLoad(new TTSplashAd(context));
                    }
                }
            }, 0);
        }

        @Override
        public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
            loadExpress(slot, listener);
        }

        @Override
        public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
            loadExpress(slot, listener);
        }

        @Override
        public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
            loadExpress(slot, listener);
        }

        private void loadExpress(final AdSlot slot, final NativeExpressAdListener listener) {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    if (StandIn.isBlank(slot.codeId)) {
                        listener.onError(StandIn.NO_AD, "no ad: code id is blank");
                        return;
                    }
                    List<TTNativeExpressAd> ads = new ArrayList<TTNativeExpressAd>();
                    for (int i = 0; i < Math.max(1, slot.adCount); i++) {
                        ads.add(new TTNativeExpressAd(context, slot.expressWidth, slot.expressHeight));
                    }
                    listener.onNativeExpressAdLoad(ads);
                }
            }, 0);
        }

        @Override
        public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    if (StandIn.isBlank(slot.codeId)) {
                        listener.onError(StandIn.NO_AD, "no ad: code id is blank");
                        return;
                    }
                    TTRewardVideoAd ad = new TTRewardVideoAd();
                    listener.onRewardVideoAdLoad(ad);
                    listener.onRewardVideoCached();
                    listener.onRewardVideoCached(ad);
                }
            }, 0);
        }
    }
}
