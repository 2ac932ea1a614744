/*
 * Shows the given icon above its label as a top compound drawable; setData takes resource ids, and
 * the 0 passed for the other sides leaves them empty.
 */
package com.brinedor.fotoproedit.activity.adjust;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One adjust item: its icon above its label.
 */
public class AdjustButtomItemView extends TextView {

    public AdjustButtomItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(int iconRes, int textRes) {
        setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        setText(textRes);
    }
}
