// Stand-in for React Native's image helper: finds the drawable that JavaScript names.
package com.facebook.react.views.imagehelper;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ResourceDrawableIdHelper {
    private static ResourceDrawableIdHelper sResourceDrawableIdHelper;
    private final Map<String, Integer> mResourceDrawableIdMap = new HashMap<>();

    public static synchronized ResourceDrawableIdHelper getInstance() {
        if (sResourceDrawableIdHelper == null) {
            sResourceDrawableIdHelper = new ResourceDrawableIdHelper();
        }
        return sResourceDrawableIdHelper;
    }

    /** The id of the drawable called name ("-" read as "_"), or name itself when it is a number. */
    public synchronized int getResourceDrawableId(Context context, String name) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        name = name.toLowerCase().replace("-", "_");
        try {
            return Integer.parseInt(name);
        } catch (NumberFormatException e) {
            // a name, looked up below
        }
        Integer id = mResourceDrawableIdMap.get(name);
        if (id == null) {
            id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            mResourceDrawableIdMap.put(name, id);
        }
        return id;
    }
}
