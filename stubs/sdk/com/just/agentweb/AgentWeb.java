// Stand-in for the AgentWeb WebView wrapper library (the real library is not in any registry).
// It hands on to a plain android.webkit.WebView added to the given parent.
package com.just.agentweb;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class AgentWeb {
    private final Activity activity;
    private final ViewGroup parent;
    private final ViewGroup.LayoutParams layoutParams;
    private final WebLifeCycle webLifeCycle = new WebLifeCycle();
    private WebView webView;

    private AgentWeb(Activity activity, ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
        this.activity = activity;
        this.parent = parent;
        this.layoutParams = layoutParams;
    }

    public static AgentWebBuilder with(Activity activity) {
        return new AgentWebBuilder(activity);
    }

    public WebLifeCycle getWebLifeCycle() {
        return webLifeCycle;
    }

    public static final class AgentWebBuilder {
        private final Activity activity;

        AgentWebBuilder(Activity activity) {
            this.activity = activity;
        }

        public IndicatorBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams lp) {
            return new IndicatorBuilder(new AgentWeb(activity, parent, lp));
        }
    }

    public static final class IndicatorBuilder {
        private final AgentWeb agentWeb;

        IndicatorBuilder(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        /**
         * This stub adds no progress indicator, unlike AgentWeb, whose default indicator is a
         * progress bar over the page.
         */
        public CommonBuilder useDefaultIndicator() {
            return new CommonBuilder(agentWeb);
        }
    }

    public static final class CommonBuilder {
        private final AgentWeb agentWeb;

        CommonBuilder(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(agentWeb);
        }
    }

    public static final class PreAgentWeb {
        private final AgentWeb agentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        public PreAgentWeb ready() {
            return this;
        }

        public AgentWeb go(String url) {
            return agentWeb.go(url);
        }
    }

    private AgentWeb go(String url) {
        if (webView == null) {
            webView = new WebView(activity);
            webView.setWebViewClient(new WebViewClient());
            parent.addView(webView, layoutParams);
        }
        webView.loadUrl(url);
        return this;
    }

    /**
     * Only onDestroy exists here; AgentWeb's WebLifeCycle also has onPause and onResume.
     */
    public final class WebLifeCycle {
        WebLifeCycle() {
        }

        public void onDestroy() {
            if (webView == null) return;
            ViewGroup owner = (ViewGroup) webView.getParent();
            if (owner != null) owner.removeView(webView);
            webView.destroy();
            webView = null;
        }
    }
}
