// Plain stand-in for the GDT ad SDK class SplashAD (no real ads, no network).
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.SystemClock;
import android.view.ViewGroup;
import com.qq.e.comm.util.StandIn;

public class SplashAD {
    /** How long the placeholder splash stays before onADDismissed, in milliseconds. */
    static final long SHOW_MS = 1000;

    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;

    /**
     * fetchDelay is ignored here, while the real SDK uses it as the fetch timeout.
     */
    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (StandIn.isBlank(posId)) {
                    listener.onNoAD(StandIn.noAd());
                    return;
                }
                container.addView(StandIn.placeholder(activity), new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000L);
                listener.onADPresent();
                listener.onADExposure();
                // Only one tick is sent here, while the real SDK keeps ticking as the countdown
                // runs.
                listener.onADTick(SHOW_MS);
                StandIn.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onADDismissed();
                    }
                }, SHOW_MS);
            }
        }, 0);
    }
}
