// Plain stand-in for the Pangle ad SDK class TTAdSdk (no real ads, no network).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {}

    /** Later on the main thread: fail(code, msg) when the app id is blank, else success(). */
    public static void init(Context context, final TTAdConfig config, final InitCallback callback) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (config == null || StandIn.isBlank(config.appId)) {
                    callback.fail(StandIn.NO_AD, "app id is blank");
                } else {
                    callback.success();
                }
            }
        }, 0);
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }
}
