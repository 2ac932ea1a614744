// Stand-in for the ad-mediation SDK's ad calls (camerapro.makeup): nothing is loaded or shown; each
// call reports to the listener as a finished ad would.
package camerapro.makeup;

import android.app.Activity;

public class AdConfig {
    private static AdsListener listener;

    public static void setAdListener(AdsListener adsListener) {
        listener = adsListener;
    }

    public static void loadAndShowAds(String adName, Activity activity) {
        loadAds(adName, activity);
        showAds(adName, activity);
    }

    public static void loadAds(String adName, Activity activity) {
        if (listener != null) {
            listener.onLoaded(adName);
        }
    }

    public static void showAds(String adName, Activity activity) {
        if (listener != null) {
            listener.onDismissed(adName);
        }
    }

    public static void showBanner(Activity activity, int position) {
    }
}
