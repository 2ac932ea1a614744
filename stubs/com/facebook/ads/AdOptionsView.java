// Stand-in for Facebook Audience Network's AdOptionsView (ads SDK): a plain "i" label.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class AdOptionsView extends TextView {
    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout adLayout) {
        super(context);
        // A plain label here, while Audience Network's view shows the ad-choices control.
        setText("i");
        setTextColor(Color.DKGRAY);
    }
}
