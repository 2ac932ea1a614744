/*
 * Custom frame view that shows one filter group as a list item: an image, a name label with a drop
 * shadow, and a logo image. Construction inflates the item layout into this view and caches the
 * child views. handleFilterData then loads the group's image from a URL or from the app's assets.
 * It also picks the group name that matches the device's Chinese script, falling back to the
 * default name.
 */
package com.brinedor.starcamera.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.starcamera.camera.model.FilterGroup;
import com.kujieffect.hujieffect.vhs.editor.camcorder.R;

import unnamed.DensityUtils;
import unnamed.ImageLoader;

public class FilterLandView extends FrameLayout{
    private static final String TAG = "FilterLandView";
    private ImageView ivContent;
    private ImageView ivNew;
    private ImageView ivLOGO;
    private TextView tvName;
    public FilterLandView(Context context) {
        super(context);
        initSelf();
    }

    public FilterLandView(Context context, AttributeSet attrs){
        super(context, attrs);
        initSelf();
    }

    public FilterLandView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initSelf();
    }

    private void initSelf(){
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true makes the inflated children direct children of this view, which is why
        // the findViewById calls below find them.
        inflater.inflate(R.layout.filter_list_item_view, this, true);

        ivContent = (ImageView)findViewById(R.id.iv_content);
        ivNew = (ImageView)findViewById(R.id.iv_new);
        ivLOGO = (ImageView)findViewById(R.id.iv_style_logo);
        tvName = (TextView)findViewById(R.id.tv_content);
        // Shadow blur radius of 5 px, offset 5 px right and 3 px down.
        tvName.setShadowLayer(5f, 5f,3f, getResources().getColor(R.color.gray_5e));
    }

    public void handleFilterData(FilterGroup group){
        try {
            if(group!=null){
                // This if governs only the image loading; the name is still set whenever group is
                // non-null, even without an icon.
                if(group.bigIcon!=null&&!group.bigIcon.isEmpty())
                if(group.bigIcon.startsWith("http"))
                    ImageLoader.with(getContext()).load(group.bigIcon).centerCrop().into(ivContent);
                else{
                    String assetUrl = String.format("file:///android_asset/%s", group.bigIcon);
                    ImageLoader.with(getContext()).load(assetUrl).centerCrop().into(ivContent);
                }

                if(DensityUtils.isSimplifiedChinese()){
                    tvName.setText(group.groupName_cn);
                }else if(DensityUtils.isTraditionalChinese()){
                    tvName.setText(group.groupName_tw);
                }else{
                    tvName.setText(group.groupName);
                }
            }
        }catch (Exception e){
            // Any failure while loading or labelling is printed and ignored, leaving the view as
            // it was.
            e.printStackTrace();
        }
    }

    public void setContentResource(int rid){
        ivContent.setImageResource(rid);
    }

    public void setStyleLogoResource(int rid){
        ivLOGO.setImageResource(rid);
    }

    public void setText(String text){
        tvName.setText(text);
    }

}
