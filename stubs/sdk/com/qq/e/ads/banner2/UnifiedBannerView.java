// Plain stand-in for the GDT ad SDK class UnifiedBannerView (no real ads, no network).
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;
import com.qq.e.comm.util.StandIn;

public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    /** Later on the main thread: onNoAD for a blank slot id, else the placeholder goes inside, then onADReceive, onADExposure. */
    public void loadAD() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (StandIn.isBlank(posId)) {
                    listener.onNoAD(StandIn.noAd());
                    return;
                }
                removeAllViews();
                addView(StandIn.placeholder(getContext()), new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                listener.onADReceive();
                listener.onADExposure();
            }
        }, 0);
    }

    /** Removes the placeholder; the view stays wherever the caller put it. */
    public void destroy() {
        removeAllViews();
    }
}
