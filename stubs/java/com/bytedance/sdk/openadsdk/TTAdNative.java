// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk, not served by Maven Central): no ad network,
// a placeholder splash ad with a countdown. See TTAdNative.
// The JVM system property "ttad.result" set to "error" or "timeout" makes the load fail that way.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TTAdNative {
    private static final int COUNTDOWN_SECONDS = 3;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    /** Answers on the main thread, as the SDK does. */
    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        String result = System.getProperty("ttad.result", "");
        // No request goes out: outside the two failure modes set by the property, the placeholder
        // ad is delivered at once, and the timeout argument only delays onTimeout in timeout mode.
        if (adSlot.codeId == null || adSlot.codeId.isEmpty() || result.equals("error")) {
            main.post(() -> listener.onError(40001, "广告位错误"));
        } else if (result.equals("timeout")) {
            main.postDelayed(listener::onTimeout, timeout);
        } else {
            main.post(() -> listener.onSplashAdLoad(new PlaceholderSplashAd()));
        }
    }

    /** A solid panel with the word 广告 and a skip button that counts down. */
    private class PlaceholderSplashAd implements TTSplashAd {
        private final FrameLayout view = new FrameLayout(context);
        private final TextView skip = new TextView(context);
        private TTSplashAd.AdInteractionListener listener;
        private int secondsLeft = COUNTDOWN_SECONDS;
        private boolean done;

        PlaceholderSplashAd() {
            view.setBackgroundColor(Color.rgb(0x1E, 0x4D, 0x8C));
            TextView label = new TextView(context);
            label.setText("广告");
            label.setTextColor(Color.WHITE);
            label.setTextSize(32);
            view.addView(label, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
            skip.setTextColor(Color.WHITE);
            skip.setBackgroundColor(Color.rgb(0x33, 0x33, 0x33));
            skip.setPadding(24, 12, 24, 12);
            skip.setText("跳过 " + secondsLeft);
            view.addView(skip, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
            skip.setOnClickListener(v -> finish(true));
            view.setOnClickListener(v -> {
                if (listener != null) listener.onAdClicked(v, getInteractionType());
            });
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (listener != null) listener.onAdShow(v, getInteractionType());
                    main.postDelayed(PlaceholderSplashAd.this::tick, 1000);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }

        private void tick() {
            if (done) return;
            secondsLeft--;
            skip.setText("跳过 " + secondsLeft);
            if (secondsLeft <= 0) finish(false);
            else main.postDelayed(this::tick, 1000);
        }

        private void finish(boolean skipped) {
            if (done || listener == null) return;
            done = true;
            if (skipped) listener.onAdSkip();
            else listener.onAdTimeOver();
        }

        @Override
        public View getSplashView() {
            return view;
        }

        @Override
        public int getInteractionType() {
            // Always the browser type, so the ad never presents itself as a download ad.
            return TTAdConstant.INTERACTION_TYPE_BROWSER;
        }

        @Override
        public void setSplashInteractionListener(TTSplashAd.AdInteractionListener listener) {
            this.listener = listener;
        }

        /**
         * The listener is dropped, so no download callbacks ever fire.
         */
        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
        }
    }
}
