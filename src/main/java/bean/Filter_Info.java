package bean;

import com.muzhi.camerasdk.library.filter.util.ImageFilterTools;

/**
 * One camera filter on offer: its label, its preview drawable and its filter type.
 */
public class Filter_Info {
    private String name;
    private int drawable;
    private ImageFilterTools.FilterType filterType;

    public Filter_Info(String name, int drawable, ImageFilterTools.FilterType filterType) {
        this.name = name;
        this.drawable = drawable;
        this.filterType = filterType;
    }
}
