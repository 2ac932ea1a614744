// Stand-in for Facebook Audience Network's NativeAd (ads SDK): loadAd reports a loaded ad on
// the main thread, with plain placeholder texts.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeAd implements Ad {
    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public void unregisterView() {
    }

    /**
     * Registers nothing here, unlike Audience Network, which tracks the ad's clicks and
     * impressions on these views.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView iconView, List<View> clickableViews) {
    }

    public String getAdvertiserName() {
        return "Ad: advertiser";
    }

    public String getAdBodyText() {
        return "Ad: body text";
    }

    public String getAdSocialContext() {
        return "Ad: social context";
    }

    public boolean hasCallToAction() {
        return true;
    }

    public String getAdCallToAction() {
        return "Ad: action";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }
}
