/*
 * Shows SimpleDialogFragment inside a Robolectric FragmentActivity and checks two behaviours. Its
 * panel starts invisible and becomes visible once the main looper has run for 300 ms. Taps on its
 * two buttons, and a cancel of the dialog itself, all reach the listener. Each callback appends
 * one letter to a shared StringBuilder, so the assertion checks both which calls arrived and their
 * order.
 */
package com.brinedor.global;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.kujieffect.hujieffect.vhs.editor.camcorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class SimpleDialogFragmentTest {

    @Test
    public void panelFollowsBackgroundAndClicksReachListener() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final StringBuilder calls = new StringBuilder();
        SimpleDialogFragment dialog = new SimpleDialogFragment();
        dialog.listener = new SimpleDialogFragment.DialogActionListener() {
            public void onDownloadClick() { calls.append("D"); }
            public void onCancelClick() { calls.append("C"); }
        };
        dialog.show(activity.getSupportFragmentManager(), "simple");
        // Committing the show transaction now makes getView non-null on the next lines.
        activity.getSupportFragmentManager().executePendingTransactions();

        View root = dialog.getView();
        View panel = root.findViewById(R.id.panel);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        // Advancing the looper clock by 300 ms runs the delayed work that reveals the panel; the
        // INVISIBLE check above holds only because no time has passed before it.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, panel.getVisibility());

        root.findViewById(R.id.downloadButton).performClick();
        root.findViewById(R.id.cancelButton).performClick();
        dialog.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // "DCC" is the download tap, then the cancel tap, then the dialog cancel, which also ends
        // in onCancelClick once the looper has idled.
        assertEquals("DCC", calls.toString());
    }
}
