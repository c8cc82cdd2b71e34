// Plain stand-in for the GDT ad SDK class NativeExpressADView (no real ads, no network).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;
import com.qq.e.comm.util.StandIn;

public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;
    private boolean destroyed;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        addView(StandIn.placeholder(context), new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Later on the main thread: onRenderSuccess(this), then onADExposure(this). */
    public void render() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                listener.onRenderSuccess(NativeExpressADView.this);
                listener.onADExposure(NativeExpressADView.this);
            }
        }, 0);
    }

    /** Removes the placeholder; the view stays wherever the caller put it. */
    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
