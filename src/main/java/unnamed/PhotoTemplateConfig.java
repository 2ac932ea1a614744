/*
 * A plain holder filled by its constructor and three setters. Every field is public and nothing is
 * checked.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * What a TRoundImageViewLayout draws: each part's polygon in pixels with its bitmap, the gap
 * between parts, the border width and the corner radius. The int, the two booleans and the float
 * of the constructor are kept as the callers give them; the drawing does not read them.
 */
public class PhotoTemplateConfig {
    /**
     * The lists are kept by reference, not copied, so later changes to the caller's lists show
     * through here.
     */
    public List<List<Point>> pointsArray;
    public List<List<PointF>> cornerPointsArray;
    /**
     * bitmaps is also shared by reference. Nothing here ties its size to the number of polygons.
     */
    public ArrayList<Bitmap> bitmaps;
    public int mode;
    public boolean option1;
    public boolean option2;
    public float value;
    /**
     * margin, borderWidth and cornerRadius stay 0 until their setters are called; the constructor
     * does not set them.
     */
    public int margin;
    public int borderWidth;
    public int cornerRadius;

    public PhotoTemplateConfig(List<List<Point>> pointsArray, List<List<PointF>> cornerPointsArray,
                               ArrayList<Bitmap> bitmaps, int mode, boolean option1, boolean option2, float value) {
        this.pointsArray = pointsArray;
        this.cornerPointsArray = cornerPointsArray;
        this.bitmaps = bitmaps;
        this.mode = mode;
        this.option1 = option1;
        this.option2 = option2;
        this.value = value;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }
}
