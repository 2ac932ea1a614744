/*
 * Adds nothing to TextView but the constructor that takes XML attributes, so it is inflated from a
 * layout and its text is set like any TextView's.
 */
package com.brinedor.starcamera.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The date stamp shown over the preview.
 */
public class DateWaterMarkView extends TextView {

    public DateWaterMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
