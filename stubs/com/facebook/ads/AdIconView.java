// Stand-in for Facebook Audience Network's AdIconView (ads SDK): a plain ImageView.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stays empty here, while Audience Network's view shows the advertiser's icon.
 */
public class AdIconView extends ImageView {
    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
