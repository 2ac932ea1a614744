/*
 * A lazily built singleton holding a fixed list of templates, looked up by id or by nearest ratio.
 */
package unnamed;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The photo templates: one whole-frame box for each common ratio (id 0: 1:1, 1: 3:4, 2: 4:3,
 * 3: 9:16, 4: 16:9).
 */
public class TemplateManager {
    private static TemplateManager instance;
    private final List<TemplateData> templates = new ArrayList<TemplateData>();

    private TemplateManager() {
        float[] ratios = {1f, 3f / 4f, 4f / 3f, 9f / 16f, 16f / 9f};
        for (int i = 0; i < ratios.length; i++) {
            // The unit square serves as both the polygon and the corner points. Arrays.asList
            // gives a fixed-size list, so adding or removing points throws.
            List<PointF> box = Arrays.asList(new PointF(0, 0), new PointF(1, 0), new PointF(1, 1), new PointF(0, 1));
            List<TemplatePart> parts = new ArrayList<TemplatePart>();
            parts.add(new TemplatePart(box, box));
            templates.add(new TemplateData(i, ratios[i], parts));
        }
    }

    /**
     * synchronized so that two threads cannot each build an instance.
     */
    public static synchronized TemplateManager getInstance() {
        if (instance == null) {
            instance = new TemplateManager();
        }
        return instance;
    }

    /** The template with this id, or null. */
    public TemplateData getTemplateById(int id) {
        for (TemplateData t : templates) {
            if (t.id == id) {
                return t;
            }
        }
        // Only ids 0 to 4 exist, so any other id returns null.
        return null;
    }

    /** The template whose ratio is nearest to the given width to height ratio. */
    public TemplateData getTemplateByRatio(float ratio) {
        TemplateData best = null;
        for (TemplateData t : templates) {
            // The strict comparison keeps the earlier template on a tie. For example, 0.7 is 0.05
            // from 3:4 and 0.1375 from 9:16, so id 1 is returned.
            if (best == null || Math.abs(t.ratio - ratio) < Math.abs(best.ratio - ratio)) {
                best = t;
            }
        }
        return best;
    }
}
