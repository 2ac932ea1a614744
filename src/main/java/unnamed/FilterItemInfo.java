/*
 * Describes one blend texture by id, name and asset base name, and picks its landscape or portrait
 * image for a given aspect.
 */
package unnamed;

/**
 * One texture for the screen blend. Each texture has a landscape and a portrait image; "OR" is no
 * texture and has none.
 */
public class FilterItemInfo {
    private int id;
    private String name;
    private String assetName;

    public FilterItemInfo(int id, String name, String assetName) {
        this.id = id;
        this.name = name;
        this.assetName = assetName;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Asset path of the image that suits a picture of the given width over height, null for "OR".
     */
    public String getAssetPath(float aspectWH) {
        if (assetName == null) {
            return null;
        }
        // Width over height above 1 takes _land, and a square takes _port: "leak" at 1.0 gives
        // textures/leak_port.png.
        return "textures/" + assetName + (aspectWH > 1 ? "_land.png" : "_port.png");
    }
}
