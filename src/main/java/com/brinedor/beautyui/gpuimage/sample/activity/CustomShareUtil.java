/*
 * Lazily created single instance; getInstance is synchronized so that concurrent first calls
 * create only one, and the stored context stays null until init is called.
 */
package com.brinedor.beautyui.gpuimage.sample.activity;

import android.content.Context;

/**
 * The player's share helper: holds the application context and names the channels the
 * recent-share button can use.
 */
public class CustomShareUtil {

    public enum EnumRecentShare {
        SHARE_INSTAGRAM,
        SHARE_FB,
        SHARE_QQ,
        SHARE_LINE,
        SHARE_WECHAT
    }

    private static CustomShareUtil instance;
    private Context context;

    public static synchronized CustomShareUtil getInstance() {
        if (instance == null) {
            instance = new CustomShareUtil();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }
}
