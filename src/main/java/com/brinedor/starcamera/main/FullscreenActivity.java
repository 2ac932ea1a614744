/*
 * An empty FragmentActivity subclass whose only addition is a protected boolean for subclasses.
 */
package com.brinedor.starcamera.main;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's full-screen screens. It adds no content of its own, so a subclass can still
 * request window features after super.onCreate.
 */
public class FullscreenActivity extends FragmentActivity {

    protected boolean D;
}
