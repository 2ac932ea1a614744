package com.kujieffect.hujieffect.vhs.editor.camcorder;

/**
 * Build constants, written by hand: the build has no generator for them.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.kujieffect.hujieffect.vhs.editor.camcorder";
}
