/*
 * Starts the system content picker for an image and passes whatever result and data come back on
 * to its own caller before finishing.
 */
package com.brinedor.starcamera.main.photoselector;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

/**
 * Asks the system's image picker for one image and hands its answer back to the caller. With no
 * picker installed it answers OK without data, which the callers report as "picker not found".
 */
public class SinglePhotoSelectorActivity extends Activity {
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after a recreation the picker is already open and its result
        // still comes here, so starting it again would open a second one.
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
            } catch (ActivityNotFoundException e) {
                // RESULT_OK with no Intent, so the caller gets null data.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code and Intent go back unchanged, so a cancelled pick gives the caller RESULT_CANCELED;
        // the request code is not checked because only one request is ever made.
        setResult(resultCode, data);
        finish();
    }
}
