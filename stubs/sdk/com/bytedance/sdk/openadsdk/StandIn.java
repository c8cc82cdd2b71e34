// Plain stand-in helper for the Pangle ad SDK stand-ins (no real ads, no network). Not an SDK class.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

final class StandIn {
    /** Error code reported when the code id (or app id) is blank. */
    static final int NO_AD = 40001;

    private StandIn() {}

    static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Runs r later on the main thread, after delayMs milliseconds. */
    static void post(Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    /** A plain "AD" placeholder view; whoever adds it decides its size. */
    static View placeholder(Context context) {
        TextView v = new TextView(context);
        v.setText("AD");
        v.setGravity(Gravity.CENTER);
        v.setTextColor(Color.WHITE);
        v.setTypeface(Typeface.DEFAULT_BOLD);
        v.setBackgroundColor(Color.parseColor("#FB8C00"));
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        v.setPadding(pad, pad, pad, pad);
        return v;
    }

    /** Shows view as the content of a plain dialog; returns null if the activity is finishing. */
    static Dialog showDialog(Activity activity, View view) {
        if (activity.isFinishing()) {
            return null;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int side = (int) (300 * activity.getResources().getDisplayMetrics().density);
        dialog.setContentView(view, new ViewGroup.LayoutParams(side, side));
        return dialog;
    }
}
