// Stand-in for the ad-mediation SDK's ad callbacks (camerapro.makeup), which can't be had here.
package camerapro.makeup;

public interface AdsListener {
    void onLoaded(String adName);

    void onError(String adName, String error);

    void onDismissed(String adName);
}
