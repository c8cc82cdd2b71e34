// Plain stand-in for the Pangle ad SDK class TTNativeExpressAd (no real ads, no network).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class TTNativeExpressAd {
    private final View view;
    private final float widthDp;
    private final float heightDp;
    private AdInteractionListener listener;

    TTNativeExpressAd(Context context, float widthDp, float heightDp) {
        this.view = StandIn.placeholder(context);
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public void setExpressInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /** Later on the main thread: onRenderSuccess(placeholder, requested width, requested height), then onAdShow. */
    public void render() {
        // Rendering never fails here and reports the requested width and height as the rendered
        // size; in the Pangle SDK, rendering can fail and call onRenderFail.
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                AdInteractionListener l = listener;
                if (l == null) {
                    return;
                }
                l.onRenderSuccess(view, widthDp, heightDp);
                l.onAdShow(view, 0);
            }
        }, 0);
    }

    /** Shows the placeholder in a dialog; dismissing it calls onAdDismiss. */
    public void showInteractionExpressAd(Activity activity) {
        Dialog dialog = StandIn.showDialog(activity, view);
        if (dialog == null) {
            return;
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onAdDismiss();
                }
            }
        });
        dialog.show();
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);

        void onAdDismiss();
    }
}
