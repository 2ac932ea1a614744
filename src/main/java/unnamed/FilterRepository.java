/*
 * Lazily creates one shared, fixed list of blend textures. Each has an id and an asset base name,
 * which FilterItemInfo turns into landscape and portrait paths.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The textures in row order; index 0 is "OR", no texture. Id 10000 is "OR", the default wherever a
 * texture id is missing.
 */
public class FilterRepository {
    private static FilterRepository instance;
    private ArrayList<FilterItemInfo> textureItems = new ArrayList<>();

    private FilterRepository() {
        textureItems.add(new FilterItemInfo(10000, "OR", null));
        textureItems.add(new FilterItemInfo(20001, "Leak", "leak"));
        textureItems.add(new FilterItemInfo(20002, "Dusk", "dusk"));
        textureItems.add(new FilterItemInfo(20003, "Haze", "haze"));
    }

    public static synchronized FilterRepository getInstance() {
        if (instance == null) {
            instance = new FilterRepository();
        }
        return instance;
    }

    public ArrayList<FilterItemInfo> getTextureItems() {
        // Returns the list itself, so adding or removing an entry shifts the row order for every
        // caller.
        return textureItems;
    }
}
