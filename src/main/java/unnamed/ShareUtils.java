package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.brinedor.starcamera.camera.HelpsUtils;

import java.io.File;

/**
 * Shares a video to one app: an ACTION_SEND aimed at the app's package, carrying a FileProvider
 * content Uri. The listener hears the outcome: false when the app is not installed or takes no
 * video. The tag names the channel that asked.
 */
public class ShareUtils {

    public interface OnShareListener {
        void onShareFinished(boolean success, boolean cancelled);
    }

    public static Uri getContentUri(Context context, File file) {
        // The authority is the app's package name plus .fileProvider, which must match the
        // provider declared in the manifest. A file outside the provider's configured paths makes
        // getUriForFile throw IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
    }

    private static boolean share(Activity activity, String pkg, File file, String text, OnShareListener listener) {
        return share(activity, pkg, getContentUri(activity, file), "video/*", text, listener);
    }

    private static boolean share(Activity activity, String pkg, Uri uri, String type, String text, OnShareListener listener) {
        // The install check short-circuits, so send is never attempted for a missing app.
        // cancelled is always reported as false.
        boolean success = HelpsUtils.checkInstalled(pkg, activity) && send(activity, pkg, uri, type, text, null);
        if (listener != null) {
            listener.onShareFinished(success, false);
        }
        return success;
    }

    /** Sends the content Uri to the app's package; false when the app takes no such file. */
    static boolean send(Activity activity, String pkg, Uri uri, String type, String text, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // setPackage aims the intent at that one app, so no chooser appears. An app with no
        // matching activity raises ActivityNotFoundException.
        intent.setPackage(pkg);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        // This grants the receiving app read access to the content Uri, which it could not
        // otherwise open.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static boolean shareFacebook(Activity activity, String path, String tag, String text, OnShareListener listener) {
        return share(activity, "com.facebook.katana", new File(path), text, listener);
    }

    /** Messenger takes an image or a video, as the content Uri that the caller has. */
    public static boolean shareMessenger(Activity activity, Uri uri, String type, OnShareListener listener) {
        // Unlike the other methods, the Uri and MIME type pass through unchanged and no text is
        // sent.
        return share(activity, "com.facebook.orca", uri, type, null, listener);
    }

    public static boolean shareTwitter(Activity activity, Uri uri, String tag, String text, OnShareListener listener) {
        return share(activity, "com.twitter.android", new File(uri.getPath()), text, listener);
    }

    public static boolean shareTumblr(Activity activity, Uri uri, String tag, String text, OnShareListener listener) {
        return share(activity, "com.tumblr", new File(uri.getPath()), text, listener);
    }

    public static boolean shareKakaoTalk(Activity activity, Uri uri, String tag, String text, OnShareListener listener) {
        return share(activity, "com.kakao.talk", new File(uri.getPath()), text, listener);
    }

    public static boolean shareQq(Activity activity, Uri uri, String tag, String text, OnShareListener listener) {
        return share(activity, "com.tencent.mobileqq", new File(uri.getPath()), text, listener);
    }

    public static boolean shareLine(Activity activity, Uri uri, String tag, String text, OnShareListener listener) {
        return share(activity, "jp.naver.line.android", new File(uri.getPath()), text, listener);
    }

    public static boolean shareSina(Activity activity, Uri uri, String tag, String text, String title, OnShareListener listener) {
        return share(activity, "com.sina.weibo", new File(uri.getPath()), text, listener);
    }

    public static boolean shareInstagram(Activity activity, Uri uri, String tag, String text, OnShareListener listener) {
        return share(activity, "com.instagram.android", new File(uri.getPath()), text, listener);
    }

    public static boolean shareWechat(Activity activity, String path, String tag, String text, OnShareListener listener) {
        return share(activity, "com.tencent.mm", new File(path), text, listener);
    }
}
