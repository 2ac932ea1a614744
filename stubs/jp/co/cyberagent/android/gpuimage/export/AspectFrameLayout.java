// Stand-in for the camera library fork's AspectFrameLayout: a plain FrameLayout that holds the
// video; its user sets its size.
package jp.co.cyberagent.android.gpuimage.export;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectFrameLayout extends FrameLayout {
    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
