/*
 * A filter record whose constructor copies one given name into all three name fields, so the
 * localized names match until someone overwrites them.
 */
package com.brinedor.starcamera.camera.model;

/**
 * One lookup-table filter. The entry named "OR" is the original image and has no table.
 */
public class FilterInfo {
    public int id;
    public String name;
    public String name_cn;
    public String name_tw;
    /** Asset path of the lookup table image, null for "OR". */
    public String lutPath;

    public FilterInfo(int id, String name, String lutPath) {
        this.id = id;
        this.name = name;
        // The localized names start as the English name; the public fields can be reassigned
        // afterwards.
        this.name_cn = name;
        this.name_tw = name;
        this.lutPath = lutPath;
    }
}
