/*
 * Keeps a start page and jumps to it without animation, either at once when an adapter is already
 * set or as soon as setAdapter supplies one.
 */
package altedex;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that opens at the page that setInit names once it has its pages.
 */
public class CustomViewPager extends ViewPager {
    private int init = 0;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInit(int init) {
        this.init = init;
        if (getAdapter() != null) {
            setCurrentItem(init, false);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // The start page is applied only if the new adapter has it, so with init 5 and three pages
        // the pager keeps ViewPager's own choice.
        if (adapter != null && init < adapter.getCount()) {
            setCurrentItem(init, false);
        }
    }
}
