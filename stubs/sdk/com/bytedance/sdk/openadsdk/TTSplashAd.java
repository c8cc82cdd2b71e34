// Plain stand-in for the Pangle ad SDK class TTSplashAd (no real ads, no network).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTSplashAd {
    /** How long the placeholder splash stays before onAdTimeOver, in milliseconds. */
    static final long SHOW_MS = 1000;

    private final View view;

    TTSplashAd(Context context) {
        view = StandIn.placeholder(context);
    }

    public View getSplashView() {
        return view;
    }

    /** Later on the main thread: onAdShow, then about SHOW_MS later onAdTimeOver. */
    public void setSplashInteractionListener(final AdInteractionListener listener) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(view, 0);
            }
        }, 0);
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdTimeOver();
            }
        }, SHOW_MS);
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
