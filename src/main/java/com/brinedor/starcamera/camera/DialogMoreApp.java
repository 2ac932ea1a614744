/*
 * Shows a promoted app in a dialog: its name, short description, icon and banner, with an install
 * button and a close button. The layout and every view id are looked up by name through HelpsUtils
 * at run time rather than through generated resource ids. onCreate binds the views and then calls
 * setUIMoreApp. That method fills the views from the MoreApp given to the constructor, loads both
 * images with Picasso and wires the buttons. The install button hands the app's package to
 * HelpsUtils.launchToMaketAppPro, and both buttons dismiss the dialog.
 */
package com.brinedor.starcamera.camera;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class DialogMoreApp extends Dialog {

    private TextView txt_title_app, txt_shortdes_app;
    private Button btn_ad_call_to_action;
    private ImageView icon_ads, imv_cover;
    private ImageView btn_close_ads;
    private Activity mContext;
    private MoreApp moreApp;

    public DialogMoreApp(@NonNull Activity context, MoreApp moreApp) {
        super(context);
        mContext = context;
        this.moreApp = moreApp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires the no-title feature to be requested before setContentView adds
        // content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(HelpsUtils.getIdLayout(mContext, "dialog_more_app"));
        // Full width and a transparent window background, so only the inflated layout's own
        // background is visible.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        txt_title_app = (TextView) findViewById(HelpsUtils.findViewId(mContext, "txt_title_app"));
        txt_shortdes_app = (TextView) findViewById(HelpsUtils.findViewId(mContext, "txt_shortdes_app"));
        btn_ad_call_to_action = (Button) findViewById(HelpsUtils.findViewId(mContext, "btn_ad_call_to_action"));
        icon_ads = (ImageView) findViewById(HelpsUtils.findViewId(mContext, "icon_ads"));
        imv_cover = (ImageView) findViewById(HelpsUtils.findViewId(mContext, "imv_cover"));
        btn_close_ads = (ImageView) findViewById(HelpsUtils.findViewId(mContext, "btn_close_ads"));

        HelpsUtils.setFontForTextView(mContext, txt_title_app);
        HelpsUtils.setFontForTextView(mContext, txt_shortdes_app);
        HelpsUtils.setFontForButon(mContext, btn_ad_call_to_action);
        setUIMoreApp(moreApp);
    }


    /**
     * Uses the views bound in onCreate, so it can only run once the dialog has been created.
     */
    public void setUIMoreApp(final MoreApp moreApp) {

        txt_title_app.setText(moreApp.getName());
        txt_shortdes_app.setText(moreApp.getDes());

        // fit() sizes each image to its target view and centerCrop() fills it, cropping the
        // overflow.
        Picasso.with(mContext).load(moreApp.getLinkIcon()).fit().centerCrop().into(icon_ads);
        Picasso.with(mContext).load(moreApp.getLinkBanner()).fit().centerCrop().into(imv_cover);
        btn_ad_call_to_action.setText("Install Now");
        imv_cover.setVisibility(View.VISIBLE);

        Log.d("pkg_app: ", moreApp.getPkg());

        btn_ad_call_to_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelpsUtils.launchToMaketAppPro(mContext, moreApp.getPkg());
                DialogMoreApp.this.dismiss();
            }
        });
        btn_close_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogMoreApp.this.dismiss();
            }
        });


    }

}
