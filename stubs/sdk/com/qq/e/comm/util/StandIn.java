// Plain stand-in helper for the GDT ad SDK stand-ins (no real ads, no network).
// Not an SDK class: it is public only because the stand-ins live in several packages.
package com.qq.e.comm.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class StandIn {
    /** Error code reported when the slot id is blank. */
    public static final int NO_AD = 4001;

    private StandIn() {}

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static AdError noAd() {
        return new AdError(NO_AD, "no ad: slot id is blank");
    }

    /** Runs r later on the main thread, after delayMs milliseconds. */
    public static void post(Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    /** A plain "AD" placeholder view; whoever adds it decides its size. */
    public static View placeholder(Context context) {
        TextView v = new TextView(context);
        v.setText("AD");
        v.setGravity(Gravity.CENTER);
        v.setTextColor(Color.WHITE);
        v.setTypeface(Typeface.DEFAULT_BOLD);
        v.setBackgroundColor(Color.parseColor("#1E88E5"));
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        v.setPadding(pad, pad, pad, pad);
        return v;
    }
}
