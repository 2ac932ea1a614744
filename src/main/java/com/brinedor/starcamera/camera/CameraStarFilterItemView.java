/*
 * A list cell for a filter: it inflates its own layout with an icon, a selection mask and a name
 * label, and callers fill it through setters. The icon comes either from a FilterItem, read from
 * assets or from a file depending on its resource type, or from a ready bitmap. The mask shows the
 * selected state, and the label hides itself for blank names or names containing "more".
 */
package com.brinedor.starcamera.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.starcamera.camera.model.ResType;
import com.kujieffect.hujieffect.vhs.editor.camcorder.R;

import unnamed.FilterItem;
import unnamed.ImageSizeProvider;

public class CameraStarFilterItemView extends FrameLayout {

    private ImageView mResIcon;

    private ImageView mMaskView;

    private TextView mResText;
    private boolean isFolder = true;

    public CameraStarFilterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to this view, which is why the findViewById calls below can find
        // its children.
        inflater.inflate(R.layout.filter_item_view, this, true);

        mResIcon = (ImageView) this.findViewById(R.id.filter_icon);
        mMaskView = (ImageView) this.findViewById(R.id.filter_mask);
        mResText = (TextView) this.findViewById(R.id.filter_name);
    }

    public void setIsFolder(boolean _isFolder) {
        isFolder = _isFolder;
    }

    public void setFilterName(String text) {
        // Each new name also clears the view's own selected state, so a cell given another name
        // starts unselected.
        setSelected(false);
        mResText.setText(text);

        // A name containing "more" keeps its text but hides the label, as does a null or empty
        // name.
        if (text == null || text.isEmpty() || text.contains("more")) {
            this.mResText.setVisibility(INVISIBLE);
        } else {
            this.mResText.setVisibility(VISIBLE);
        }
    }

    public void setFilterIcon(FilterItem filterItem) {

        try {

            // Without a usable icon path nothing is loaded and the previously shown icon stays; a
            // load that throws is only printed.
            if (filterItem != null && filterItem.iconPath != null && !filterItem.isIconUnavailable()) {
                if (filterItem.resType == ResType.ASSET) {
                    mResIcon.setImageBitmap(ImageSizeProvider.loadAssetBitmap(filterItem.iconPath));
                } else {
                    mResIcon.setImageBitmap(ImageSizeProvider.loadFileBitmap(filterItem.iconPath));
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void setFilterIcon(Bitmap bmp) {
        if (bmp != null) {
            mResIcon.setImageBitmap(bmp);
        } else {
            mResIcon.setImageBitmap(null);
        }

    }

    public String getFilterName() {

        return this.mResText.getText().toString();
    }

    public void setFilterPath(String path) {

        // The path is kept as a tag on the icon view rather than in a field.
        mResIcon.setTag(path);
    }

    public void setRecommend(boolean _isRecommend) {
    }

    public void setIsBattle(boolean _isBattle) {
    }

    public boolean isBattle() {
        return false;
    }


    public void setIsSelected(boolean b) {
        if (b) {
            mMaskView.setVisibility(VISIBLE);
        } else {
            this.mMaskView.setVisibility(INVISIBLE);
        }
    }

}
