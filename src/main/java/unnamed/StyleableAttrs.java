package unnamed;

import com.kujieffect.hujieffect.vhs.editor.camcorder.R;

/**
 * Attribute sets of the app's own views.
 */
public class StyleableAttrs {
    public static class Styleable {
        /** Index 0: hideMomentItem. */
        public static final int[] ShareScrollView = R.styleable.ShareScrollView;
    }
}
