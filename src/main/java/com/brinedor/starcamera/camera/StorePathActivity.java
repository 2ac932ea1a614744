/*
 * Shows the current storage path and opens a file-system browser from its button. onResume reads
 * the path again so a change made there appears on return. Back, from the key or the action bar,
 * finishes the screen.
 */
package com.brinedor.starcamera.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinedor.starcamera.main.FullscreenActivity;
import com.kujieffect.hujieffect.vhs.editor.camcorder.R;
import com.calmedex.setting.BackPathActionBarView;

import java.util.Locale;

import unnamed.CacheDirs;

public class StorePathActivity extends FullscreenActivity implements BackPathActionBarView.BackTopLayerListener {

    FrameLayout storePathButton;
    BackPathActionBarView actionBar;
    TextView absolutePathView;

    TextView labelView;
    TextView setStorePathText;
    TextView hintDetailsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which makes it throw otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.store_path_main);

        initViews();
    }

    public void initViews() {


        labelView = (TextView) findViewById(R.id.label);
        absolutePathView = (TextView) findViewById(R.id.absolute_path_name);
        storePathButton = (FrameLayout) findViewById(R.id.store_path_btn);

        setStorePathText = (TextView) findViewById(R.id.set_store_path_tv);
        hintDetailsView = (TextView) findViewById(R.id.hint_details);


        actionBar = (BackPathActionBarView) findViewById(R.id.store_path_actionBar);
        // The save button is hidden, and finishActivity has no action.
        actionBar.saveButtomIsShow(false);
        actionBar.setBackTopLayerListener(this);

        absolutePathView.setText(CacheDirs.getStorePath());

        // Any language other than Chinese gets explicit text sizes in scaled pixels; Chinese keeps
        // the sizes from the layout.
        String currentLgCode = Locale.getDefault().getLanguage();
        if (currentLgCode.compareTo("zh") != 0) {
            labelView.setTextSize(18);
            setStorePathText.setTextSize(22);
            hintDetailsView.setTextSize(18);
            absolutePathView.setTextSize(20);
        }

        // Opens the browser without expecting a result; the new path is picked up in onResume.
        storePathButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StorePathActivity.this, FileSystemActivity.class);
                StorePathActivity.this.startActivity(intent);
            }
        });

    }

    /**
     * The action bar's back control closes the screen the same way as the back key.
     */
    @Override
    public void onTopLayerBack() {
        finish();
    }

    @Override
    public void finishActivity() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the path shown, including after returning from the browser opened by the
        // button.
        absolutePathView.setText(CacheDirs.getStorePath());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes directly without calling the superclass; all other keys keep the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
