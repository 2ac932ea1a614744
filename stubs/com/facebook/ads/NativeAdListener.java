// Stand-in for Facebook Audience Network's NativeAdListener (ads SDK).
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
