/*
 * CPU pipeline behind the filter effects. renderFilter applies an effect's lookup table, and
 * renderBlend applies the table d and then, for screen blends, the texture b. Each step reads the
 * pixels into an int array, works out target colours, mixes them with the originals by strength,
 * and writes the result back through output.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.data.BlendFilterInfo;

/**
 * Renders filters on the CPU. A lookup table with L levels a channel is a square image of L tiles
 * of L x L cells, row by row: the tile is the blue level, the cell's column the red level and its
 * row the green level (a 64 px table has 16 levels, a 512 px one 64). Colours between levels are
 * interpolated.
 */
public class FilterRenderer {

    /**
     * The lookup table of the effect mixed over the image at strength 0..1.
     */
    public static Bitmap renderFilter(Context context, Bitmap src, FilterEffect effect, float strength) {
        // A null effect, or an effect without a table, gives back the same bitmap untouched.
        if (effect == null || effect.isOriginal) {
            return src;
        }
        return applyLookup(src, effect.lutBitmap, strength);
    }

    /**
     * The lookup table d at strength e, then the texture b screen-blended at strength c.
     */
    public static Bitmap renderBlend(Context context, Bitmap src, BlendFilterInfo info, int unused) {
        Bitmap result = applyLookup(src, info.d, info.e);
        if (info.a == BlendFilterInfo.EnumBlendType.BLEND_TYPE_SCREEN) {
            result = screenBlend(result, info.b, info.c);
        }
        return result;
    }

    private static Bitmap applyLookup(Bitmap src, Bitmap lut, float strength) {
        if (lut == null) {
            return src;
        }
        int size = lut.getWidth();
        int[] table = new int[size * size];
        lut.getPixels(table, 0, size, 0, 0, size, size);
        // The image holds levels³ cells in size² pixels, so levels is the cube root of size². For
        // a 512 px table, tilesPerRow is 512 / 64 = 8.
        int levels = (int) Math.round(Math.cbrt((double) size * size));
        int tilesPerRow = size / levels;
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        // Maps 0..255 onto 0..levels-1: with 64 levels, red 128 becomes about 31.6, between cells
        // 31 and 32.
        float scale = (levels - 1) / 255.0f;
        for (int p = 0; p < pixels.length; p++) {
            int color = pixels[p];
            float[] pos = {((color >> 16) & 0xff) * scale, ((color >> 8) & 0xff) * scale, (color & 0xff) * scale};
            float[] out = new float[3];
            // Trilinear: the eight table cells around the colour, each weighted by its nearness.
            for (int corner = 0; corner < 8; corner++) {
                float weight = 1;
                int[] level = new int[3];
                for (int c = 0; c < 3; c++) {
                    int low = (int) pos[c];
                    boolean up = (corner >> c & 1) == 1;
                    // Clamping keeps the upper neighbour of the top level inside the table. Its
                    // weight is 0 there anyway.
                    level[c] = Math.min(up ? low + 1 : low, levels - 1);
                    // The weights multiply per channel, so the eight corners sum to 1. For red
                    // 31.6, cells 31 and 32 get about 0.38 and 0.62.
                    weight *= up ? pos[c] - low : 1 - (pos[c] - low);
                }
                // Blue picks the tile: blue level 10 with 8 tiles per row is tile column 2, row 1.
                // Red and green then pick the cell inside that tile.
                int x = (level[2] % tilesPerRow) * levels + level[0];
                int y = (level[2] / tilesPerRow) * levels + level[1];
                int cell = table[y * size + x];
                out[0] += weight * ((cell >> 16) & 0xff);
                out[1] += weight * ((cell >> 8) & 0xff);
                out[2] += weight * (cell & 0xff);
            }
            pixels[p] = mix(color, out, strength);
        }
        return output(src, pixels);
    }

    /**
     * Screen blend, 1 - (1 - image) * (1 - texture), with the texture stretched over the image.
     */
    private static Bitmap screenBlend(Bitmap src, Bitmap texture, float strength) {
        if (texture == null) {
            return src;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tex = new int[w * h];
        // The texture is stretched to the image size, so its aspect may change.
        Bitmap.createScaledBitmap(texture, w, h, true).getPixels(tex, 0, w, 0, 0, w, h);
        for (int p = 0; p < pixels.length; p++) {
            float[] out = new float[3];
            for (int c = 0; c < 3; c++) {
                int shift = 16 - 8 * c;
                int a = (pixels[p] >> shift) & 0xff;
                int b = (tex[p] >> shift) & 0xff;
                // Example: image 100 over texture 100 gives 255 - 155 * 155 / 255 ≈ 160.8. The
                // result is never darker than either input.
                out[c] = 255 - (255 - a) * (255 - b) / 255.0f;
            }
            pixels[p] = mix(pixels[p], out, strength);
        }
        return output(src, pixels);
    }

    private static int mix(int color, float[] target, float strength) {
        // Alpha is kept from the source; only RGB moves toward the target.
        int result = color & 0xff000000;
        for (int c = 0; c < 3; c++) {
            int shift = 16 - 8 * c;
            int from = (color >> shift) & 0xff;
            // From 100 toward 200 at strength 0.5 gives 150. A strength outside 0..1 overshoots,
            // and the clamp below keeps the result in 0..255.
            int value = Math.round(from + (target[c] - from) * strength);
            result |= Math.max(0, Math.min(255, value)) << shift;
        }
        return result;
    }

    private static Bitmap output(Bitmap src, int[] pixels) {
        // A mutable source is overwritten in place, so the caller's bitmap changes. An immutable
        // source is copied as ARGB_8888.
        Bitmap result = src.isMutable() ? src : src.copy(Bitmap.Config.ARGB_8888, true);
        result.setPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        return result;
    }
}
