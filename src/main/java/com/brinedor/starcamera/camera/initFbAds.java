/*
 * Requests ads from the Facebook ads SDK and places them into the activity's layout once they
 * arrive. loadBanner creates a banner view and adds it to the container named ll_banner_ads, but
 * only from its load callback. loadNativeAd creates a native ad, and its load callback hands the
 * ad to inflateAd. inflateAd inflates a layout into the container named native_ad_container, fills
 * the title, body, social context, sponsored label and call-to-action from the ad, and registers
 * those views for clicks. The static adView field holds the most recently inflated native layout
 * and is overwritten on each inflateAd call.
 */
package com.brinedor.starcamera.camera;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads Facebook banner and native ads into the activity's layout, adding
 * the ad choices view for native ads.
 */
public class initFbAds{

    /**
     * Set by inflateAd to the inflated native ad layout. Being static, it is shared by every
     * caller, and each call replaces it.
     */
    static  LinearLayout adView;

    /**
     * The passed AdView is replaced by a new instance, so the caller's reference is not the view
     * that gets shown. Exceptions thrown while setting up the request are printed and swallowed;
     * load failures reported by the SDK arrive in onError instead.
     */
    static  public void loadBanner(final Activity mActivity, AdView adView){
        try {
        // Instantiate an AdView view
        adView = new AdView(mActivity, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        // The container is looked up by resource name through HelpsUtils. It must be present in
        // the current layout, because onAdLoaded adds to it without a null check.
        final LinearLayout adContainer = (LinearLayout) mActivity.findViewById(HelpsUtils.findViewId(mActivity,"ll_banner_ads"));
        // Copied into a final local so the anonymous listener can capture it, since the parameter
        // is reassigned above.
        final AdView finalAdView = adView;
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.d("xxx",adError.getErrorMessage());
            }

            // The banner is attached only after a successful load, so on error the container stays
            // empty.
            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                adContainer.addView(finalAdView);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        adView.loadAd();
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * The nativeAd parameter is replaced by a fresh instance, and loading is asynchronous:
     * inflateAd runs later from the load callback. Unlike loadBanner, setup errors here are not
     * caught.
     */
    static public void loadNativeAd(final Activity mActivity, NativeAd nativeAd, NativeAdLayout nativeAdLayout) {

        // Instantiate a NativeAd object.
        nativeAd = new NativeAd(mActivity, "YOUR_NATIVE_PLACEMENT_ID");
        final NativeAd finalNativeAd = nativeAd;
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.e("xxx", "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.e("xxx", "Native ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                try {
                    // Inflates only when the callback refers to the ad this call created, so a
                    // callback for any other ad object is ignored.
                    if (finalNativeAd == null || finalNativeAd != ad) {
                        return;
                    }

                    inflateAd(mActivity, finalNativeAd, nativeAdLayout);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                Log.d("xxx", "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.d("xxx", "Native ad impression logged!");
            }
        });

        // Request an ad
        nativeAd.loadAd();

    }

    /**
     * Builds the native ad UI. unregisterView runs first so the ad is detached from any earlier
     * views before the new ones are registered at the end.
     */
    static public void inflateAd(final Activity mActivity, NativeAd nativeAd, NativeAdLayout nativeAdLayout) {

        // Unregister last ad
        nativeAd.unregisterView();

        NativeAdLayout adContainer = (NativeAdLayout) mActivity.findViewById(HelpsUtils.findViewId(mActivity,"native_ad_container"));

        // Inflate the Ad view.
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // Inflated with attachToRoot false so the root can be cast to LinearLayout, then attached
        // explicitly on the next line. Each call adds another layout to the same container.
        adView = (LinearLayout) inflater.inflate(HelpsUtils.getIdLayout(mActivity,"native_ad_layout_fan"), adContainer, false);
        adContainer.addView(adView);

        // Add the AdOptionsView
        LinearLayout adChoicesContainer = (LinearLayout) mActivity.findViewById(HelpsUtils.findViewId(mActivity,"ad_choices_container"));
        AdOptionsView adOptionsView = new AdOptionsView(mActivity, nativeAd, adContainer);


        // Clearing first keeps only one options view in the choices container, even if inflateAd
        // runs more than once.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);


        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = adView.findViewById(HelpsUtils.findViewId(mActivity,"native_ad_icon"));
        TextView nativeAdTitle = adView.findViewById(HelpsUtils.findViewId(mActivity,"native_ad_title"));
        MediaView nativeAdMedia = adView.findViewById(HelpsUtils.findViewId(mActivity,"native_ad_media"));
        TextView nativeAdSocialContext = adView.findViewById(HelpsUtils.findViewId(mActivity,"native_ad_social_context"));
        TextView nativeAdBody = adView.findViewById(HelpsUtils.findViewId(mActivity,"native_ad_body"));
        TextView sponsoredLabel = adView.findViewById(HelpsUtils.findViewId(mActivity,"native_ad_sponsored_label"));
        Button nativeAdCallToAction = adView.findViewById(HelpsUtils.findViewId(mActivity,"native_ad_call_to_action"));

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the call-to-action are clickable; the media and icon views are passed
        // in their own roles.
        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

}
