package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.brinedor.starcamera.camera.HelpsUtils;

import java.io.File;

/**
 * Shares an image with one named app: the image is written to the share file and sent to that
 * app's package with ACTION_SEND. The callback reports failure when the app is not installed or
 * the image can't be written.
 */
public class ShareHelper {

    public interface ShareResultCallback {
        void onShareResult(boolean success, boolean isBlocked);
    }

    public static void shareToLine(Activity activity, Bitmap bitmap, String tag, String text, ShareResultCallback callback) {
        // Methods without an appName pass a null subject, so no EXTRA_SUBJECT is added.
        share(activity, bitmap, "jp.naver.line.android", tag, text, null, callback);
    }

    public static void shareToTwitter(Activity activity, Bitmap bitmap, String tag, String text, String appName, ShareResultCallback callback) {
        share(activity, bitmap, "com.twitter.android", tag, text, appName, callback);
    }

    public static void shareToSina(Activity activity, Bitmap bitmap, String tag, String text, String appName, ShareResultCallback callback) {
        share(activity, bitmap, "com.sina.weibo", tag, text, appName, callback);
    }

    public static void shareToQq(Activity activity, Bitmap bitmap, String tag, String text, ShareResultCallback callback) {
        share(activity, bitmap, "com.tencent.mobileqq", tag, text, null, callback);
    }

    public static void shareToMoment(Activity activity, Bitmap bitmap, String tag, String text, ShareResultCallback callback) {
        share(activity, bitmap, "com.tencent.mm", tag, text, null, callback);
    }

    /**
     * This uses the same package and arguments as shareToMoment, so the two send identical
     * intents.
     */
    public static void shareToWechat(Activity activity, Bitmap bitmap, String tag, String text, ShareResultCallback callback) {
        share(activity, bitmap, "com.tencent.mm", tag, text, null, callback);
    }

    public static void shareToInstagram(Activity activity, Bitmap bitmap, String tag, String text, String appName, ShareResultCallback callback) {
        share(activity, bitmap, "com.instagram.android", tag, text, appName, callback);
    }

    public static void shareToFacebook(Activity activity, Bitmap bitmap, String tag, String text, String appName, ShareResultCallback callback) {
        share(activity, bitmap, "com.facebook.katana", tag, text, appName, callback);
    }

    public static void shareToTumblr(Activity activity, Bitmap bitmap, String tag, String text, String appName, ShareResultCallback callback) {
        share(activity, bitmap, "com.tumblr", tag, text, appName, callback);
    }

    public static void shareToKakaoTalk(Activity activity, Bitmap bitmap, String tag, String text, ShareResultCallback callback) {
        share(activity, bitmap, "com.kakao.talk", tag, text, null, callback);
    }

    private static void share(Activity activity, Bitmap bitmap, String packageName, String tag, String text, String subject,
                              ShareResultCallback callback) {
        boolean success = false;
        // The install check comes first, so nothing is written to disk for an app that is missing.
        if (HelpsUtils.checkInstalled(packageName, activity)) {
            File file = CacheDirs.saveBitmapForShare(bitmap);
            // Success means an activity was started. A null file from CacheDirs skips the send and
            // counts as a failure.
            success = file != null && ShareUtils.send(activity, packageName, ShareUtils.getContentUri(activity, file), "image/*", text, subject);
        } else {
            // tag is used only in this log line.
            Log.i("ShareHelper", tag + ": " + packageName + " is not installed");
        }
        // The callback runs synchronously, once per call, and isBlocked is always false from this
        // code.
        if (callback != null) {
            callback.onShareResult(success, false);
        }
    }
}
