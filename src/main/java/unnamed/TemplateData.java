/*
 * Holds one template's id, its width-to-height ratio and its photo boxes, stored as given.
 */
package unnamed;

import java.util.List;

/**
 * A layout of photo boxes in a frame of the given width to height ratio.
 */
public class TemplateData {
    public int id;
    public float ratio;
    public List<TemplatePart> parts;

    public TemplateData(int id, float ratio, List<TemplatePart> parts) {
        this.id = id;
        this.ratio = ratio;
        this.parts = parts;
    }
}
