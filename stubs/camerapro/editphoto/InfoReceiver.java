// Stand-in for the ad-mediation SDK's info service (camerapro.editphoto): starts nothing.
package camerapro.editphoto;

import android.app.Activity;

public class InfoReceiver {
    public static void start(Activity activity) {
    }
}
