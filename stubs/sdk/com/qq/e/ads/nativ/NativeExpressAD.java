// Plain stand-in for the GDT ad SDK class NativeExpressAD (no real ads, no network).
package com.qq.e.ads.nativ;

import android.content.Context;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandIn;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads placeholder express views without any network: every non-blank slot id succeeds here,
 * while the real SDK asks its server and can report no ad.
 */
public class NativeExpressAD {
    private final Context context;
    /**
     * Kept but never applied to the views here; in the real SDK, ADSize sets the ad's width and
     * height.
     */
    private final ADSize size;
    private final String posId;
    private final NativeExpressADListener listener;
    private DownAPPConfirmPolicy policy = DownAPPConfirmPolicy.Default;

    public NativeExpressAD(Context context, ADSize size, String posId, NativeExpressADListener listener) {
        this.context = context;
        this.size = size;
        this.posId = posId;
        this.listener = listener;
    }

    /** Later on the main thread: onNoAD for a blank slot id, else onADLoaded with max(1, count) views. */
    public void loadAD(final int count) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (StandIn.isBlank(posId)) {
                    listener.onNoAD(StandIn.noAd());
                    return;
                }
                List<NativeExpressADView> views = new ArrayList<NativeExpressADView>();
                for (int i = 0; i < Math.max(1, count); i++) {
                    views.add(new NativeExpressADView(context, listener));
                }
                listener.onADLoaded(views);
            }
        }, 0);
    }

    public void setDownAPPConfirmPolicy(DownAPPConfirmPolicy policy) {
        this.policy = policy;
    }

    public interface NativeExpressADListener {
        void onNoAD(AdError error);

        void onADLoaded(List<NativeExpressADView> views);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);
    }
}
