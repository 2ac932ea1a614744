/*
 * Wraps an ad library behind static helpers. init registers an ad listener with AdConfig, starts
 * InfoReceiver and initializes App with the team number and keys. Once App reports it has
 * finished, init loads and shows the "play_game" ad. loadAndshow puts up a cancelable progress
 * dialog, and the listener dismisses it when an ad loads, fails or is dismissed; the shared
 * progressDialog field connects the two. The other helpers forward to AdConfig and only print any
 * exception.
 */
package com.taltevel;

import android.app.Activity;
import android.app.ProgressDialog;

import camerapro.editphoto.InfoReceiver;
import camerapro.makeup.AdConfig;
import camerapro.makeup.AdsListener;
import camerapro.makeup.App;
import camerapro.makeup.RequestListener;

public class VirgoX {
    public static int team = 111;
    public static String fl_Id = "YOUR_FLURRY_API_KEY";
    public static String fb_Id = "YOUR_FIREBASE_APP_ID";
    public static String fb_Key = "YOUR_FIREBASE_API_KEY";

    /**
     * Shared by loadAndshow, which replaces it on each call, and the listener callbacks, which
     * dismiss whichever dialog it holds last.
     */
    public static ProgressDialog progressDialog;


    public static void showDialog(Activity activity) {

    }

    public static void dismissAd(Activity activity) {

    }

    public static void init(Activity activity) {
        // Runs before App.init, so the listener is in place before the callback below requests any
        // ad.
        setListener();
        InfoReceiver.start(activity);

        App.init(team, activity, fl_Id, fb_Id, fb_Key, new RequestListener() {
            @Override
            public void onFinish(int code, String message) {
                System.out.println("Messagee: " + message);
                loadAndshow(activity, "play_game");
            }
        });
    }

    public static void loadAndshow(final Activity activity, String adName) {
        try {
            // Shown before the request so it stays up until a listener callback dismisses it;
            // being cancelable lets the user close it if no callback arrives.
            progressDialog = ProgressDialog.show(activity, "", "");
            progressDialog.setCancelable(true);
            AdConfig.loadAndShowAds(adName,activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setListener() {
        AdConfig.setAdListener(new AdsListener() {
            @Override
            public void onLoaded(String adName) {
                System.out.println("Messagee: onLoaded");
                try {
                    // progressDialog is still null if loadAndshow never ran, for example when ads
                    // come through loadAd, so the catch absorbs that case.
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String adName, String error) {
                System.out.println("Messagee: onError");
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onDismissed(String adName) {
                System.out.println("Messagee: onDismissed");
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlike loadAndshow, no progress dialog is shown; failures are printed, not rethrown.
     */
    public static void loadAd(final Activity activity, String adPlacement) {
        try {
            AdConfig.loadAds(adPlacement, activity);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Messagee: Exception : " + e.getMessage());
        }
    }

    public static void showAd(final Activity activity, String adPlacement) {
        try {
            AdConfig.showAds(adPlacement, activity);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Messagee: Exception : " + e.getMessage());
        }
    }

    public static void showBanner(Activity activity){
        try {
            // Exceptions are printed and swallowed, so callers get no sign that the banner failed.
            AdConfig.showBanner(activity, 1);
        } catch (Exception e){
            System.out.println("Messagee: Exception : " + e.getMessage());
            e.printStackTrace();
        }
    }

}
