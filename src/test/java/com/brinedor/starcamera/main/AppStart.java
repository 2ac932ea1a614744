/*
 * The launcher Intent builds SplashScreenActivity, and the main looper is then idled so that the
 * splash's delayed start runs. The Intent the splash started names the home Activity, which is
 * built from that same Intent and idled again. For each screen, show walks the decor view through
 * print, depth-first, to list its visible texts. It draws the pixels only when the configured
 * graphics mode is native.
 */
package com.brinedor.starcamera.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The host's part, not a test: starts the app as its launcher does, lets the splash pass, and for
 * each screen prints its text and saves a PNG of it under target/screens/. Run by the README's
 * start command. The PNGs need native graphics (-Drobolectric.graphicsMode=NATIVE), which Robolectric
 * has for x86-64 Linux, macOS and Windows only; the default mode draws no pixels, so then none is saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        show("splash", splash);
        // 1500 ms of looper time is enough for the splash delay. SplashScreenActivityTest shows
        // the next Activity starts after 1400 ms and by 1500 ms.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The home class is taken from the started Intent rather than named here, so this follows
        // whatever Activity the splash chooses. If nothing was started, next is null and this line
        // throws.
        Class<? extends Activity> home = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(home, next).setup().get();
        // Two seconds of looper time let the home screen's posted and delayed work run before its
        // texts and pixels are captured.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        show("home", main);
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        print(root);
        // A view removed at the end of its fade-out is held for one more frame; the screen no longer shows it.
        ((ViewGroup) root.findViewById(android.R.id.content)).clearDisappearingChildren();
        // The mode is read from Robolectric's configuration for the running test, which the
        // graphicsMode system property sets.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            System.out.println("   no PNG: native graphics is off, and the default mode draws no pixels");
            return;
        }
        // The bitmap takes the decor view's laid-out size. The qualifier's 360x640 dp at xhdpi's
        // density of 2 gives 720x1280 pixels for a full-screen window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        // mkdirs creates target/screens on the first run and does nothing when the folder already
        // exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file);
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so texts inside
        // GONE or INVISIBLE containers are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button and EditText extend TextView, so their non-empty texts are printed as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
