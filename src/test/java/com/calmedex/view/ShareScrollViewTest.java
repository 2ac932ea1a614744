/*
 * Under the zh locale, clicking R.id.shareImage5 in a ShareScrollView must report SHARE_INSTAGRAM
 * to the ShareCallback that was set. Every reported channel is appended to one string, so a second
 * or a different call would also break the equality.
 */
package com.calmedex.view;

import static org.junit.Assert.*;

import com.kujieffect.hujieffect.vhs.editor.camcorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.ShareCallback;

@RunWith(RobolectricTestRunner.class)
public class ShareScrollViewTest {

    @Test
    @Config(qualifiers = "zh")
    public void chineseRowSharesThroughItsInstagramSlot() {
        ShareScrollView view = new ShareScrollView(RuntimeEnvironment.getApplication());
        final StringBuilder shared = new StringBuilder();
        view.setCallback(new ShareCallback() {
            public void onShare(String channel, Object data) { shared.append(channel); }
        });
        view.findViewById(R.id.shareImage5).performClick();
        assertEquals(ShareScrollView.SHARE_INSTAGRAM, shared.toString());
    }
}
