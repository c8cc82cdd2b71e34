// Plain stand-in for the GDT ad SDK class RewardVideoAD (no real ads, no network).
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import com.qq.e.comm.util.StandIn;
import java.util.HashMap;
import java.util.Map;

public class RewardVideoAD {
    private final String posId;
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /** Later on the main thread: onError for a blank slot id, else onADLoad, onVideoCached. */
    public void loadAD() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (StandIn.isBlank(posId)) {
                    listener.onError(StandIn.noAd());
                    return;
                }
                listener.onADLoad();
                listener.onVideoCached();
            }
        }, 0);
    }

    /** Later on the main thread: onADShow, onADExpose, onReward, onVideoComplete, onADClose. No video is played. */
    public void showAD() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onADShow();
                listener.onADExpose();
                Map<String, Object> reward = new HashMap<String, Object>();
                reward.put("amount", 1);
                listener.onReward(reward);
                listener.onVideoComplete();
                listener.onADClose();
            }
        }, 0);
    }
}
