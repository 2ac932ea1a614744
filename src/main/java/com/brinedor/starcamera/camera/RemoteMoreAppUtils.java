/*
 * Fetches a single app entry from Flurry remote configuration and keeps, in static fields, whether
 * a dialog for it should be shown and the dialog itself. getDataMoreApp registers a listener and
 * starts a fetch. A successful fetch activates the config, and the activation callback reads the
 * entry, builds the dialog for the given activity and sets isShow. showDialogMore then shows that
 * dialog when isShow is true and otherwise dismisses any existing one.
 */
package com.brinedor.starcamera.camera;

import android.app.Activity;
import android.util.Log;

import com.flurry.android.FlurryConfig;
import com.flurry.android.FlurryConfigListener;

public class RemoteMoreAppUtils {

    /**
     * Static state shared by both methods that outlives any single activity until the next
     * activation overwrites it.
     */
    private static boolean isShow;
    private static DialogMoreApp dialogMoreApp;
    private static FlurryConfigListener listener;

    public static void showDialogMore(Activity context) {
        try {
            if (isShow) {
                if (context != null) {
                    Log.d("VirgoLeo", "show");
                    dialogMoreApp.show();
                }
            } else {
                Log.d("VirgoLeo", "isShow = true");
                if (dialogMoreApp != null) {
                    dialogMoreApp.dismiss();
                }
            }
        } catch (Exception e) {
            Log.d("VirgoLeo", e.getMessage());
        }
    }

    /**
     * Registers a new listener on every call, in place of the previous call's. The dialog is bound
     * to the activity passed here.
     */
    public static void getDataMoreApp(final Activity activity) {

        // Captured by the anonymous listener below, so it must stay effectively final.
        FlurryConfig mFlurryConfig = FlurryConfig.getInstance();

        FlurryConfigListener mFlurryConfigListener = new FlurryConfigListener() {

            @Override
            public void onFetchSuccess() {
                // Activate config to apply changes
                mFlurryConfig.activateConfig();
                Log.e("VirgoLeo", "onFetchSuccess moreapp");
            }
            @Override
            public void onFetchError(boolean isRetrying) {
                Log.e("VirgoLeo", "onFetchError");
            }
            @Override
            public void onFetchNoChange() {
                // The existing cached config is already up to date
            }
            @Override
            public void onActivateComplete(boolean isCache) {
                // Runs for cached and freshly fetched values alike, since isCache is not read.
                // Each missing key reads as "-1", but only the name is tested for it. The entry is
                // offered only when the package is not installed. In both rejecting branches
                // isShow becomes false while the previous dialog reference is kept.
                int count = 1;
                Log.d("count", String.valueOf(count));
                String app_name = mFlurryConfig.getString("app_namee", "-1");
                String link_icon = mFlurryConfig.getString("link_iconn", "-1");
                String des = mFlurryConfig.getString("sort_dess", "-1");
                String link_banner = mFlurryConfig.getString("link_coverr", "-1");
                String pkg = mFlurryConfig.getString("pkg_namee", "-1");
                String priority = "1";
                MoreApp mMoreApp = new MoreApp(pkg,link_icon,des,link_banner,app_name,priority);
                boolean checkInstalled = HelpsUtils.checkInstalled(pkg,activity);
                if (!checkInstalled) {
                    if(!app_name.equalsIgnoreCase("-1")) {
                        Log.e("VirgoLeo", "onFetchSuccess ok show");
                        isShow = true;
                        dialogMoreApp = new DialogMoreApp(activity, mMoreApp);
                    }else {
                        isShow = false;
                        Log.e("VirgoLeo", "onFetchSuccess not show");
                    }
                }else {
                    isShow = false;
                    Log.e("VirgoLeo", "onFetchSuccess not show");
                }
            }
        };
        mFlurryConfig.unregisterListener(listener);
        listener = mFlurryConfigListener;
        mFlurryConfig.registerListener(mFlurryConfigListener);
        // The listener is registered before fetchConfig so it is in place when the fetch result
        // arrives.
        mFlurryConfig.fetchConfig();
    }
}
