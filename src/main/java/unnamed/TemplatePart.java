/*
 * One box as two point lists, both in fractions of the template's size and both held by reference.
 */
package unnamed;

import android.graphics.PointF;

import java.util.List;

/**
 * One photo box of a template: its polygon and its corner points, as fractions (0 to 1) of the
 * template's width and height.
 */
public class TemplatePart {
    public List<PointF> points;
    public List<PointF> cornerPoints;

    public TemplatePart(List<PointF> points, List<PointF> cornerPoints) {
        this.points = points;
        this.cornerPoints = cornerPoints;
    }
}
