/*
 * Holds a filter's id, name and icon location, and checks whether a file-based icon still exists.
 */
package unnamed;

import com.brinedor.starcamera.camera.model.ResType;

import java.io.File;

/**
 * One live filter of the camera's filter strip.
 */
public class FilterItem {

    public int id;
    public String name;
    public String iconPath;
    public ResType resType;

    public FilterItem(int id, String name, String iconPath, ResType resType) {
        this.id = id;
        this.name = name;
        this.iconPath = iconPath;
        this.resType = resType;
    }

    /** A file icon that is gone; asset icons ship with the app. */
    public boolean isIconUnavailable() {
        // Only FILE icons are checked, on disk and on every call.
        return resType == ResType.FILE && !new File(iconPath).exists();
    }
}
