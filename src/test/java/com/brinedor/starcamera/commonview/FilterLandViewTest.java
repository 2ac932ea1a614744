/*
 * Checks, under the zh-rTW locale, that FilterLandView given a FilterGroup shows the groupName_tw
 * text and loads the group's bigIcon URL into iv_content, scaled to the view's size. A local HTTP
 * server on a free loopback port serves a red 40x20 PNG, so the image goes over real HTTP without
 * leaving the machine. The test then polls until the image arrives, because the load finishes off
 * the test thread.
 */
package com.brinedor.starcamera.commonview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.starcamera.camera.model.FilterGroup;
import com.kujieffect.hujieffect.vhs.editor.camcorder.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class FilterLandViewTest {

    @Test
    @Config(qualifiers = "zh-rTW")
    public void showsGroupImageAndLocalName() throws Exception {
        // The source is 40x20 and the view is 80x80, so the 80x80 asserted at the end can only
        // come from resizing to the view, not from the file itself.
        Bitmap png = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        png.eraseColor(Color.RED);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        png.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        final byte[] body = bytes.toByteArray();
        // Port 0 lets the system pick any free port, and getAddress reads it back when the URL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/group.png", ex -> {
            // The exact body length is sent as Content-Length, so the client reads exactly these
            // PNG bytes and then the response ends.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            FilterLandView view = new FilterLandView(RuntimeEnvironment.getApplication());
            // The view is measured and laid out at 80x80 before any data arrives, so it already
            // has the size the loaded image is checked against.
            view.measure(View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 80, 80);
            FilterGroup group = new FilterGroup();
            group.bigIcon = "http://127.0.0.1:" + server.getAddress().getPort() + "/group.png";
            group.groupName = "Retro";
            // Each name field gets a distinct value, so the assertion shows which one the zh-rTW
            // qualifier selected.
            group.groupName_cn = "cn";
            group.groupName_tw = "tw";
            view.handleFilterData(group);
            assertEquals("tw", ((TextView) view.findViewById(R.id.tv_content)).getText().toString());

            ImageView content = (ImageView) view.findViewById(R.id.iv_content);
            // The loop waits at most 100 rounds. Each round sleeps 50 ms of real time so the
            // loader can work, then runs 50 ms of main-looper time so a posted result is applied.
            // That is about 5 s in all, and the loop stops as soon as a BitmapDrawable is set.
            for (int i = 0; i < 100 && !(content.getDrawable() instanceof BitmapDrawable); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            }
            // If the loop ran out of rounds, the drawable is not a BitmapDrawable and this cast
            // throws, which fails the test.
            Bitmap shown = ((BitmapDrawable) content.getDrawable()).getBitmap();
            assertEquals(80, shown.getWidth());
            assertEquals(80, shown.getHeight());
        } finally {
            // A delay of 0 frees the port at once, and the finally block does this even when an
            // assertion failed.
            server.stop(0);
        }
    }
}
