/*
 * Converts dp to pixels using the display density, and classifies the default locale as Simplified
 * or Traditional Chinese.
 */
package unnamed;

import android.content.Context;

import java.util.Locale;

/**
 * Screen density conversion and the device language.
 */
public class DensityUtils {

    public static int dip2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 +
        // 0.5, which gives 28 px.
        return (int) (dp * scale + 0.5f);
    }

    /** Chinese as written in mainland China (zh_CN or the Hans script). */
    public static boolean isSimplifiedChinese() {
        Locale locale = Locale.getDefault();
        return "zh".equals(locale.getLanguage())
                && ("CN".equals(locale.getCountry()) || "Hans".equals(locale.getScript()));
    }

    /** Chinese as written in Taiwan, Hong Kong and Macau (or the Hant script). */
    public static boolean isTraditionalChinese() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        // Because simplified is ruled out first, zh_TW written in the Hans script counts as
        // simplified, not traditional.
        return "zh".equals(locale.getLanguage()) && !isSimplifiedChinese()
                && ("TW".equals(country) || "HK".equals(country) || "MO".equals(country) || "Hant".equals(locale.getScript()));
    }
}
