// Plain stand-in for the GDT ad SDK enum DownAPPConfirmPolicy (no real ads, no network).
package com.qq.e.ads.cfg;

public enum DownAPPConfirmPolicy {
    Default
}
