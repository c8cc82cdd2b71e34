// Plain stand-in for the GDT ad SDK class GDTAdSdk (no real ads, no network).
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    private static volatile String appId;

    private GDTAdSdk() {}

    /** Only records the app id. */
    public static void init(Context context, String appId) {
        GDTAdSdk.appId = appId;
    }
}
