// Stand-in for the camera SDK (not served): one filter on offer, its name, preview and type.
package com.camerasdk.model;

import com.muzhi.camerasdk.library.filter.util.ImageFilterTools;

public class Filter_Effect_Info {
    private final String title;
    private final int iconId;
    private final ImageFilterTools.FilterType filterType;

    public Filter_Effect_Info(String title, int iconId, ImageFilterTools.FilterType filterType) {
        this.title = title;
        this.iconId = iconId;
        this.filterType = filterType;
    }

    public String getTitle() {
        return title;
    }

    public int getIconId() {
        return iconId;
    }

    public ImageFilterTools.FilterType getFilterType() {
        return filterType;
    }
}
