/*
 * Exposes a swipeable image gallery to React Native as KGCustomViewPager. Each gallery prop builds
 * one inflated lay_item page per image string, hands the string to that page's DragImageView,
 * wraps the pages in MyViewPagerAdapter and jumps to the requested position. Every page change is
 * sent to JavaScript as a pageChange event with the new position. initLocalData also caches each
 * local image as a recompressed JPEG under the images directory before showing it. The
 * DragImageViews it loads are kept in mlist so their bitmaps can be cleared when the adapter
 * destroys a page and when the host is destroyed.
 */
package altedex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.syletix.health.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import tool.FileUtils;
import tool.ImageTool;

import view.DragImageView;

/**
 * 多图预览
 */
public class KGCustomViewPager extends ViewGroupManager<CustomViewPager> implements LifecycleEventListener {

    /**
     * Set by createViewInstance and used by the data props to inflate pages, so it belongs to the
     * latest instance.
     */
    private ThemedReactContext context;

    private int state_height;

    /**
     * Mirrors the initialPage prop last set; the pager itself receives the value through setInit.
     */
    private int init = -1;

    /**
     * DragImageViews from initLocalData in the order their images loaded; destroyItem looks
     * entries up by page position. Cleared when a view is created and when initLocalData starts.
     */
    private List<DragImageView> mlist = new ArrayList<DragImageView>();

    /**
     * Folder for the temporary copies made in initLocalData, computed once when the manager is
     * constructed.
     */
    String base = Environment.getExternalStorageDirectory().getAbsolutePath() + "/images/";

    private static final String PAGECHANGE = "pageChange";

    @Override
    public String getName() {
        return "KGCustomViewPager";
    }

    @Override
    public boolean needsCustomLayoutForChildren() {
        // True tells React Native not to lay out this view's children; the ViewPager positions its
        // own pages.
        return true;
    }

    @Override
    protected CustomViewPager createViewInstance(final ThemedReactContext reactContext) {
        mlist.clear();
        context = reactContext;
        final CustomViewPager customViewPager = new CustomViewPager(reactContext);
        customViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                final WritableMap event = Arguments.createMap();
                event.putInt("position", position);
                // Dispatched through the UI manager's event dispatcher with the pager's id as the
                // view tag, so JavaScript receives it on this pager's pageChange handler.
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new Event(customViewPager.getId()) {
                    @Override
                    public String getEventName() {
                        return PAGECHANGE;
                    }
                    @Override
                    public void dispatch(RCTEventEmitter rctEventEmitter) {
                        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
                    }
                });
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        return customViewPager;
    }

    @ReactProp(name = "initialPage")
    public void setInitilPage(CustomViewPager customViewPager, int init) {
        this.init = init;
        customViewPager.setInit(init);
    }

    @ReactProp(name = "initData")
    public void initData(CustomViewPager customViewPager, ReadableMap rm) {
        if (rm == null) {
            return;
        }
        // Expects position and a data array of image path strings; each string goes unchanged to
        // DragImageView.initData for its page.
        int position = rm.getInt("position");
        ReadableArray urls = rm.getArray("data");
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/images/";
        List<View> pagers = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            View v = View.inflate(context, R.layout.lay_item, null);
            pagers.add(v);
            initViewPageData(context, v, urls.getString(i));//加载图片
        }
        MyViewPagerAdapter adapter = new MyViewPagerAdapter(pagers, null);
        customViewPager.setAdapter(adapter);
        // The offscreen limit equals the page count, so every page stays attached and the adapter
        // does not destroy pages while this data is shown.
        customViewPager.setOffscreenPageLimit(pagers.size());
        // An out-of-range position falls back to the first page: with four pages, position 4 or
        // more becomes 0.
        if (position >= pagers.size()) {
            position = 0;
        }
        customViewPager.setCurrentItem(position);
    }

    @ReactProp(name = "initLocalData")
    public void initLocalData(CustomViewPager customViewPager, ReadableMap rm) {
        if (rm == null) {
            return;
        }
        mlist.clear();
        int position = rm.getInt("position");
        ReadableArray urls = rm.getArray("data");
        List<View> pagers = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            View v = View.inflate(context, R.layout.lay_item, null);
            pagers.add(v);
            DragImageView viewpageImage = (DragImageView) v.findViewById(R.id.div_main);
            String url = urls.getString(i);
            FileUtils fileUtils = new FileUtils("images");
            fileUtils.createSDDir();
            // The cache name is the images directory path followed by the decimal hash code of the
            // string, so the same string maps to the same file and a later call reuses it.
            String fname = fileUtils.getFilePath() + url.hashCode();
            File file = new File(fname);
            // A missing or empty cache file triggers a fresh copy and recompression; otherwise the
            // cached file is shown as it is.
            if (!file.exists() || file.length() == 0) {
                // The copy is named by the current time in milliseconds inside base.
                String newFile = base + new Date().getTime() + "";
                fileUtils.copyFile(url, newFile);
                File dest = new File(newFile);
                if (dest.exists() && dest.length() != 0) {
                    // 尺寸压缩
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // The first decode only reads the image size into opt. calculateInSampleSize
                    // then picks a sample size aimed at 1080 by 1920, and the second decode loads
                    // the shrunken bitmap.
                    opt.inJustDecodeBounds = true;
                    Bitmap myBitmap = BitmapFactory.decodeFile(newFile, opt);
                    int dh = 1920, dw = 1080;
                    int scale = ImageTool.calculateInSampleSize(opt, dw, dh);
                    // 此时回到正常模式
                    opt.inJustDecodeBounds = false;
                    opt.inSampleSize = scale;
                    myBitmap = BitmapFactory.decodeFile(newFile, opt);
                    // A copy that is no image is left out like a failed one.
                    if (myBitmap == null) {
                        continue;
                    }
                    // 质量压缩
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Quality starts at 90 and drops by 10 while the JPEG is over 150 KB, going no
                    // lower than 10. Sizes use integer division, so up to 154,623 bytes still
                    // counts as 150 KB. An image still 400 KB at quality 20 is written at quality
                    // 10 whatever its size.
                    int options = 90, target = 150;
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                    while (baos.toByteArray().length / 1024 > target && options > 10) {
                        baos.reset();
                        options -= 10;
                        myBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                    }
                    byte[] data = baos.toByteArray();
                    File f = new File(fname);
                    // A failed createNewFile is only logged; the FileOutputStream below creates or
                    // truncates the file itself.
                    if (!f.exists()) {
                        try {
                            f.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    FileOutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(f);
                        fOut.write(data, 0, data.length);
                        fOut.flush();
                        fOut.close();
                        // The image is shown only after the write succeeds; on any exception the
                        // page shows no image, but its DragImageView is still added to mlist
                        // below.
                        viewpageImage.initViewPageData(context.getCurrentActivity(), v, fname);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // 复制失败的图片不加入列表
                    continue;
                }
            } else {
                viewpageImage.initViewPageData(context.getCurrentActivity(), v, fname);
            }
            // Only images past both skip checks reach mlist, while every inflated page was already
            // added to pagers, so mlist can be shorter than pagers.
            mlist.add(viewpageImage);
        }
        MyViewPagerAdapter adapter = new MyViewPagerAdapter(pagers, null);
        customViewPager.setAdapter(adapter);
        // Here only three pages on each side of the current one stay attached. Farther pages go
        // through destroyItem, which clears the bitmap of the mlist entry at the same position.
        customViewPager.setOffscreenPageLimit(3);
        if (position >= pagers.size()) {
            position = 0;
        }
        customViewPager.setCurrentItem(position);
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.<String, Object>builder().put(
                PAGECHANGE,
                MapBuilder.of("registrationName", PAGECHANGE)
        ).build();
    }

    /**
     * Used by initData; it loads the path into the page's DragImageView with no caching or
     * recompression.
     */
    void initViewPageData(ThemedReactContext context, final View view, String path) {
        DragImageView viewpageImage = (DragImageView) view.findViewById(R.id.div_main);
        viewpageImage.initData(context.getCurrentActivity(), view, path);
    }

    @Override
    public void onHostResume() {
    }
    @Override
    public void onHostPause() {
    }
    @Override
    public void onHostDestroy() {
        // Releases the bitmap of each image loaded by initLocalData; pages from initData are not
        // in mlist.
        for(DragImageView item : mlist) {
            item.clearBitmap();
        }
    }
    /**
     * viewPage适配器
     */
    public class MyViewPagerAdapter extends PagerAdapter {

        /**
         * Pages in display order; the same view objects are added, returned as keys and removed by
         * position.
         */
        private List<View> views;
        private List<String> titiles;

        // 构造方法，参数是页面、标题
        public MyViewPagerAdapter(List<View> views, List<String> titiles) {
            this.views = views;
            this.titiles = titiles;
        }

        @Override
        public int getCount() {
            return views.size();  // 返回页卡数量
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            view.addView(views.get(position));  // 给ViewPager添加页卡
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            // Reads the enclosing manager's mlist, which is why this adapter is an inner class.
            // Positions past the end of mlist skip the clearing, including every page built by
            // initData.
            DragImageView item = position < mlist.size() ? mlist.get(position) : null;
            if(item != null){
                item.clearBitmap();
            }
            view.removeView(views.get(position));  // 删除页卡
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "标题" + position;  // 页卡标题
        }

    }
}
