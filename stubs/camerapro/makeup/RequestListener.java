// Stand-in for the ad-mediation SDK's start-up callback (camerapro.makeup), which can't be had here.
package camerapro.makeup;

public interface RequestListener {
    void onFinish(int code, String message);
}
