// Plain stand-in for the Pangle ad SDK class TTRewardVideoAd (no real ads, no network).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

public class TTRewardVideoAd {
    private RewardAdInteractionListener listener;

    TTRewardVideoAd() {}

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /** Later on the main thread: onAdShow, onRewardVerify(true, 1, "奖励", 0, null), onVideoComplete, onAdClose. No video is played. */
    public void showRewardVideoAd(Activity activity) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                RewardAdInteractionListener l = listener;
                if (l == null) {
                    return;
                }
                l.onAdShow();
                l.onRewardVerify(true, 1, "奖励", 0, null);
                l.onVideoComplete();
                l.onAdClose();
            }
        }, 0);
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);
    }
}
