/*
 * Draws a photo template as polygon cells, filling cell i with the bitmap at index i. configByInfo
 * and updateBitmaps replace the state and request a redraw. On each draw, every path is rebuilt,
 * its bitmap is scaled to cover the cell's bounding box and centred, and a white stroke is then
 * drawn along the same outline so it eats into the cell's edge. changeViewEdge and
 * changeViewCorner change only that stroke width and the rounding.
 */
package calmedex.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.PhotoTemplateConfig;

/**
 * Draws a template's parts: each polygon filled with its bitmap (centre-cropped), its corners
 * rounded by the corner radius and its edge covered by a white band of margin plus border width.
 */
public class TRoundImageViewLayout extends View {
    private List<List<Point>> parts = new ArrayList<List<Point>>();
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private int margin;
    private int borderWidth;
    private int cornerRadius;

    public TRoundImageViewLayout(Context context) {
        super(context);
    }

    public TRoundImageViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void configByInfo(PhotoTemplateConfig config) {
        parts = config.pointsArray;
        bitmaps = new ArrayList<Bitmap>(config.bitmaps);
        margin = config.margin;
        borderWidth = config.borderWidth;
        cornerRadius = config.cornerRadius;
        invalidate();
    }

    public void updateBitmaps(ArrayList<Bitmap> bitmaps) {
        this.bitmaps = new ArrayList<Bitmap>(bitmaps);
        invalidate();
    }

    public void changeViewEdge(int px) {
        borderWidth = px;
        invalidate();
    }

    public void changeViewCorner(int px) {
        cornerRadius = px;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The loop stops at the shorter of the two lists, and a null bitmap leaves its cell
        // undrawn, so cells and bitmaps without a partner are skipped.
        for (int i = 0; i < parts.size() && i < bitmaps.size(); i++) {
            Bitmap bitmap = bitmaps.get(i);
            if (bitmap == null) {
                continue;
            }
            Path path = new Path();
            for (Point p : parts.get(i)) {
                if (path.isEmpty()) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            path.close();
            RectF box = new RectF();
            path.computeBounds(box, true);
            // The larger ratio makes the bitmap cover the box in both directions, and the path
            // crops the excess. Example: a 200x100 box and a 100x100 bitmap give max(2, 1) = 2, so
            // the bitmap becomes 200x200 and overhangs by 50 above and below.
            float scale = Math.max(box.width() / bitmap.getWidth(), box.height() / bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            // Scale first, then translate so the scaled bitmap's centre sits on the box centre; in
            // the example above the offset is (box.left, box.top - 50).
            matrix.postTranslate(box.centerX() - bitmap.getWidth() * scale / 2, box.centerY() - bitmap.getHeight() * scale / 2);
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            paint.setShader(shader);
            if (cornerRadius > 0) {
                paint.setPathEffect(new CornerPathEffect(cornerRadius));
            }
            canvas.drawPath(path, paint);
            // A stroke is centred on its outline, so a width of twice the inset covers exactly
            // inset pixels inside the cell. Example: margin 4 and border 2 give a 12-pixel stroke
            // that covers 6 pixels of each cell edge.
            int inset = margin + borderWidth;
            if (inset > 0) {
                Paint band = new Paint(Paint.ANTI_ALIAS_FLAG);
                band.setColor(Color.WHITE);
                band.setStyle(Paint.Style.STROKE);
                band.setStrokeWidth(inset * 2);
                // Uses the same corner effect as the fill so the band follows the rounded outline;
                // it is null when the radius is 0.
                band.setPathEffect(paint.getPathEffect());
                canvas.drawPath(path, band);
            }
        }
    }
}
