/*
 * A plain holder with four public fields and no logic, so any code reads and sets them directly.
 */
package com.brinedor.starcamera.camera.model;

/**
 * A group of filters as a list shows it: its image (an http URL or a path in the assets) and its
 * name in English, Simplified and Traditional Chinese.
 */
public class FilterGroup {
    public String bigIcon;
    public String groupName;
    public String groupName_cn;
    public String groupName_tw;
}
