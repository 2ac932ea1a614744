// Stand-in for Google Mobile Ads' UnifiedNativeAd (ads SDK): only a field uses the type.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
}
