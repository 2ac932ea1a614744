/*
 * A lazily created singleton holding a fixed, ordered filter list that the private constructor
 * builds once. getFilterInfos hands out that live list, and getFilterInfoById scans it.
 */
package com.brinedor.starcamera.camera.model;

import java.util.ArrayList;

/**
 * The filters in strip order. Id 10000 is the original, the default wherever a filter id is
 * missing.
 */
public class FilterInfoManager {
    private static FilterInfoManager instance;
    private ArrayList<FilterInfo> filterInfos = new ArrayList<>();

    private FilterInfoManager() {
        // Added first, so index 0 of the list is the original, which has no lookup table.
        filterInfos.add(new FilterInfo(10000, "OR", null));
        filterInfos.add(new FilterInfo(10001, "Warm", "filters/warm.png"));
        filterInfos.add(new FilterInfo(10002, "Cool", "filters/cool.png"));
        filterInfos.add(new FilterInfo(10003, "Mono", "filters/mono.png"));
    }

    /**
     * Synchronized, so two threads calling first at the same time cannot each build a list.
     */
    public static synchronized FilterInfoManager getInstance() {
        if (instance == null) {
            instance = new FilterInfoManager();
        }
        return instance;
    }

    public ArrayList<FilterInfo> getFilterInfos() {
        // Returns the same mutable list, not a copy, so a caller's change alters the order for
        // every user.
        return filterInfos;
    }

    /**
     * Returns null for an unknown id.
     */
    public FilterInfo getFilterInfoById(int id) {
        // A linear scan in list order; if ids repeat, the first match wins.
        for (FilterInfo info : filterInfos) {
            if (info.id == id) {
                return info;
            }
        }
        return null;
    }
}
