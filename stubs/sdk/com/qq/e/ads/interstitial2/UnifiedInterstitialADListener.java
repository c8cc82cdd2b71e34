// Plain stand-in for the GDT ad SDK interface UnifiedInterstitialADListener (no real ads, no network).
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

public interface UnifiedInterstitialADListener {
    void onADReceive();

    void onNoAD(AdError error);

    void onADClosed();

    void onADExposure();

    void onADLeftApplication();

    void onADClicked();

    void onADOpened();

    void onVideoCached();

    void onRenderSuccess();

    void onRenderFail();
}
