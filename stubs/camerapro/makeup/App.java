// Stand-in for the ad-mediation SDK's entry point (camerapro.makeup): no service is contacted;
// init reports at once that it has finished.
package camerapro.makeup;

import android.app.Activity;

public class App {
    public static void init(int team, Activity activity, String flurryKey, String firebaseAppId, String firebaseApiKey,
                            RequestListener listener) {
        if (listener != null) {
            listener.onFinish(0, "init finished");
        }
    }
}
