/*
 * Decodes images off the UI thread. startProcess decodes every Uri of the lists it is given, in
 * order, on a new thread. After each image it posts a progress count to the main looper, and at
 * the end it posts the whole list. The callback is read when each post runs, so replacing or
 * clearing it mid-run redirects or drops the later reports.
 */
package unnamed;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brinedor.starcamera.application.InstaCameraApplication;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes image Uris on a worker thread, each to at most the target size on its longer side, and
 * hands the bitmaps to the callback on the UI thread. An image that can't be decoded is a null
 * entry in the list.
 */
public class ImageProcessor {
    private ImageProcessCallback callback;
    private ArrayList<Uri> uris;
    private int targetSize = 1024;
    private Handler handler = new Handler(Looper.getMainLooper());

    public interface ImageProcessCallback {
        void onProgress(int count);

        void onProcessed(ArrayList<Bitmap> bitmaps, int count);
    }

    public void setCallback(ImageProcessCallback callback) {
        this.callback = callback;
    }

    public void setUris(ArrayList<Uri> uris) {
        this.uris = uris;
    }

    public void setTargetSize(int targetSize) {
        this.targetSize = targetSize;
    }

    /**
     * Passing no lists still posts onProcessed with an empty list.
     */
    public void startProcess(final ArrayList<Uri>... lists) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Bitmap> bitmaps = new ArrayList<>();
                for (ArrayList<Uri> list : lists) {
                    for (Uri uri : list) {
                        bitmaps.add(decode(uri));
                        // The count is copied into a final local because the posted runnable runs
                        // later, when more entries may have been added.
                        final int count = bitmaps.size();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onProgress(count);
                                }
                            }
                        });
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onProcessed(bitmaps, bitmaps.size());
                        }
                    }
                });
            }
        }).start();
    }

    private Bitmap decode(Uri uri) {
        ContentResolver resolver = InstaCameraApplication.appContext.getContentResolver();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = resolver.openInputStream(uri);
            // This pass fills only outWidth and outHeight. An unreadable image leaves them at -1,
            // so the loop below does nothing and the second decode returns null.
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits. A 4000 x 3000 image with target
            // 1024 stops at 4, giving 1000 x 750.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > targetSize) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = resolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            Log.e("ImageProcessor", "cannot decode " + uri, e);
            return null;
        }
    }
}
