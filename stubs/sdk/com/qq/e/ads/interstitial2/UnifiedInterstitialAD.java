// Plain stand-in for the GDT ad SDK class UnifiedInterstitialAD (no real ads, no network).
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.Window;
import com.qq.e.comm.util.StandIn;

public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    /** Later on the main thread: onNoAD for a blank slot id, else onADReceive. */
    public void loadAD() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (StandIn.isBlank(posId)) {
                    listener.onNoAD(StandIn.noAd());
                    return;
                }
                listener.onADReceive();
            }
        }, 0);
    }

    /** Shows a dialog holding the placeholder; later onADOpened, onADExposure. Dismissing it calls onADClosed. */
    public void show() {
        if (activity.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int side = (int) (300 * activity.getResources().getDisplayMetrics().density);
        dialog.setContentView(StandIn.placeholder(activity), new ViewGroup.LayoutParams(side, side));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onADClosed();
            }
        });
        dialog.show();
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onADOpened();
                listener.onADExposure();
            }
        }, 0);
    }
}
