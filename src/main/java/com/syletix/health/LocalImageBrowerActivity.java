/*
 * Shows a list of images full screen, one per swipe page, with a strip of thumbnails that follows
 * the current page, and lets the user send the current image to ImageFilterActivity and take back
 * its result. The images come from the static mimages list, which must be filled before the screen
 * starts, and the intent's "position" extra picks the first page. The field index holds the
 * current position; page swipes and thumbnail taps set it through setSelectPic, and the edit
 * button and the filter result act on the item at it. The pager is built one second after
 * onCreate, and the inner adapter decodes each page's bitmap only when the pager asks for that
 * page. linearBack and the back key close the screen with result code 0, linearSave with 1.
 */
package com.syletix.health;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.HorizontalListView;
import com.renredex.imagepicker.Util;
import com.renredex.imagepicker.adapter.ImageMinSelAdapter;
import com.renredex.imagepicker.bean.ImageItem;
import com.renredex.imagepicker.ui.activity.ImageFilterActivity;
import com.renredex.imagepicker.widget.TouchImageView;

import altedex.CustomViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tool.ImageTool;

public class LocalImageBrowerActivity extends Activity {

    /**
     * Position of the image on show; it starts from the "position" extra, and both the edit button
     * and the filter result work on mimages at this position.
     */
    private int index = 0;


    private List<Dialog> dialogs;
    private TextView txtTitleCurrent, txtTitleCount, editText;
    private HorizontalListView hlistView;


    private List<View> mlist;
    private CustomViewPager viewpager;
    private MyLocalPagerAdapter myPagerAdapter;
    private List<TouchImageView> dlist;


    private LinearLayout linearBack, linearSave;

    // 公用元素
    public static List<ImageItem> mimages;
    private List<ImageItem> mImageList;
    private ImageMinSelAdapter eAdapter;

    private int pageIndex = 0;
    private List<String> images;
    /**
     * Request code for the filter screen; onActivityResult acts only on results that carry it.
     */
    private final static int LOCAL_IMAGE_REQUEST = 100010;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_local_image_brower);
        initView();
        initData();
        // Pager and strip data are set up one second later on the main thread; until then the
        // pager has no pages and the strip is empty, though the titles already show the start
        // position.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                /**
                 * viewpager 设置页
                 */
                mlist = new ArrayList<View>();

                // One inflated page view per image, kept for the life of the adapter, so each
                // position always reuses its own view.
                for (int i = 0; i < mimages.size(); i++) {
                    View view = View.inflate(LocalImageBrowerActivity.this, R.layout.lay_item1, null);
                    mlist.add(view);
                }
                myPagerAdapter = new MyLocalPagerAdapter(mlist, null);
                viewpager.setAdapter(myPagerAdapter);


                viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(final int position) {
                        setSelectPic(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                // Up to three pages on either side of the current one stay instantiated, so at
                // most seven decoded bitmaps are held; pages further away go through destroyItem,
                // which clears theirs.
                viewpager.setOffscreenPageLimit(3);
                //设置默认页
                viewpager.setCurrentItem(index);
                // The strip gets the same list object the pager reads, so a change to an item
                // shows in both after a refresh.
                eAdapter.setData(mimages);
                eAdapter.notifyDataSetChanged();
            }
        }, 1000);


    }

    /**
     * The scroll runs 500 ms later, after setSelectPic has stored the index and refreshed the
     * strip.
     */
    void setSmallSelectIndex(final int index) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                initmImageScroll(index);
            }
        }, 500);

    }

    /**
     * Shows the start of the strip, or scrolls it to the selected thumbnail. Thumbnails are counted
     * as 66dp each. At density 3, 66dp is 198px; on a 1080px screen index 4 gives 5*198=990, so
     * 990/1080=0 and it shows the start. Index 5 gives 1188/1080=1, so it scrolls to item 5.
     */
    void initmImageScroll(int index) {

        int mwidth = (index + 1) * Util.dp2px(this, 66);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;//屏幕的总宽度

        int spageIndex = mwidth / screenWidth;
        if (spageIndex == 0) {
            hlistView.setSelection(0);
        } else {
            hlistView.setSelection(index);
        }
    }

    /**
     * Brings everything but the pager in line with position: it schedules the strip scroll, stores
     * the index, shows the 1-based number and highlights the thumbnail. Swipes reach it through
     * onPageSelected; thumbnail taps call it and then move the pager themselves.
     */
    void setSelectPic(int position) {
        setSmallSelectIndex(position);
        index = position;
        txtTitleCurrent.setText(String.valueOf(position + 1));
        eAdapter.setCurrentImageItem(mimages.get(index));
        eAdapter.notifyDataSetChanged();


    }

    void initView() {

        mImageList = AndroidImagePicker.getInstance().getImageItemsOfCurrentImageSet();
        hlistView = (HorizontalListView) findViewById(R.id.hlist_view);

        txtTitleCount = (TextView) findViewById(R.id.txtTitleCount);
        txtTitleCurrent = (TextView) findViewById(R.id.txtTitleCurrent);
        editText = (TextView) findViewById(R.id.edit_text);

        linearBack = (LinearLayout) findViewById(R.id.linearBack);
        linearSave = (LinearLayout) findViewById(R.id.linearSave);
        viewpager = (CustomViewPager) findViewById(R.id.viewpager);

        linearBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPage(0);
            }
        });
        linearSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPage(1);
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the original path rather than any filtered file, together with the item's
                // current filter index.
                Intent intent = new Intent(LocalImageBrowerActivity.this, ImageFilterActivity.class);
                ImageItem imageItem = mimages.get(index);
                intent.putExtra("uri", imageItem.path);
                intent.putExtra("index", imageItem.choseFilterIndex);
                startActivityForResult(intent, LOCAL_IMAGE_REQUEST);
            }
        });
        hlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                setSelectPic(position);
                viewpager.setCurrentItem(position);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the filter screen's result code carries a result; other codes leave the item
        // untouched.
        if (requestCode == LOCAL_IMAGE_REQUEST && resultCode == ImageFilterActivity.RESDULT_OK) {
            String newfilePath = data.getStringExtra("uri");
            int selIndex = data.getIntExtra("index", 0);

            // A filter index of 0, also the default when the extra is missing, restores the
            // original: islocal goes back to true and realImage is cleared. Any other index
            // records the returned file, which instantiateItem then decodes in place of path.
            if (selIndex != 0) {
                mimages.get(index).islocal = false;
                mimages.get(index).choseFilterIndex = selIndex;
                mimages.get(index).realImage = newfilePath;

                Util.scanner(this, newfilePath);
                // Both adapters refresh; the pager adapter's override makes every kept page
                // re-instantiate, so the current page is decoded again from its new source.
                eAdapter.notifyDataSetChanged();
                myPagerAdapter.notifyDataSetChanged();
            } else {
                mimages.get(index).islocal = true;
                mimages.get(index).realImage = "";
                mimages.get(index).choseFilterIndex = selIndex;

                eAdapter.notifyDataSetChanged();
                myPagerAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Closes with state as the result code and an intent with no extras.
     */
    void finishPage(int state) {
        Intent intent = new Intent();
        setResult(state, intent);
        finish();
    }

    void initData() {

        dialogs = new ArrayList<>();
        // Defaults to the first image; the value must be a valid index into mimages, since
        // mimages.get(index) follows.
        index = getIntent().getIntExtra("position", 0);
        txtTitleCurrent.setText(String.valueOf(index + 1));
        txtTitleCount.setText(mimages.size() + "");
        // Creates the cache folder under external storage if it is not there yet.
        File file = new File(mCacheRootPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        eAdapter = new ImageMinSelAdapter(this);
        hlistView.setAdapter(eAdapter);
        eAdapter.setCurrentImageItem(mimages.get(index));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is consumed by the true return; only the back key does anything, closing with
        // result code 0.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finishPage(0);
        }
        return true;
    }

    private String mCacheRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/viewpager_cache/",
            base = Environment.getExternalStorageDirectory().getAbsolutePath() + "/images/";


    /**
     * Pager adapter over the pre-inflated views: it decodes each page's bitmap on demand, drops it
     * in destroyItem, and can force all kept pages to rebuild on refresh. It reads the outer mlist
     * and mimages, and views is the same list as mlist.
     */
    public class MyLocalPagerAdapter extends PagerAdapter {
        private List<View> views;
        private List<String> titiles;
        private int mChildCount = 0;

        public MyLocalPagerAdapter(List<View> views, List<String> titles) {
            this.views = views;
            titiles = titles;
        }


        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Kept so removeView can take pages out of this same container.
            this.container = container;

            TouchImageView dragImageView = (TouchImageView) mlist.get(position).findViewById(R.id.touch_image_view);

            ImageItem imageBean = mimages.get(position);

            // 只读取图片尺寸，不加载像素
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inJustDecodeBounds = true;

            // Fills only outWidth and outHeight; the size always comes from the original path,
            // even when realImage is decoded below.
            BitmapFactory.decodeFile(imageBean.path, bitmapOptions);
            float mwidth = bitmapOptions.outWidth;
            float mheight = bitmapOptions.outHeight;
            float screenWidth = getResources().getDisplayMetrics().widthPixels;
            float screenHeight = getResources().getDisplayMetrics().heightPixels;
            float mper, infactWidth;
            // Works out the displayed width of the fitted image on a 1080x1920 screen. For
            // 2160x3840, both ratios are 2, so the width is 1080 and there is no zoom. For 2160x2000,
            // the width ratio of 2 wins, so the width is 1080 and there is no zoom.
            if (mwidth > screenWidth && mheight > screenHeight) {
                float widthper = mwidth / screenWidth;
                float heightper = mheight / screenHeight;
                if (!(heightper > widthper)) {

                    float ScreenH = screenHeight / widthper;
                }
                if (widthper > heightper) {
                    infactWidth = screenWidth / 1;
                } else {
                    infactWidth = mwidth / heightper;
                }
            } else if (mwidth < screenWidth && mheight > screenHeight) {

                float heightper = mheight / screenHeight;
                infactWidth = mwidth / heightper;

            } else {
                // All other cases, including images smaller than the screen: 540x1920 gives ratios
                // 0.5 and 1, so the width is 540/1 = 540 and mper is 2; 540x960 gives equal ratios
                // of 0.5, so the width is the screen's and there is no zoom.
                float widthper = mwidth / screenWidth;
                float heightper = mheight / screenHeight;
                if (widthper < heightper) {
                    infactWidth = mwidth / heightper;
                } else {
                    infactWidth = screenWidth / 1;
                }

            }
            // mper is the zoom that stretches the fitted width to the screen width; it becomes
            // both the minimum and the starting zoom, and a value of exactly 1 leaves the view's
            // zoom as it is.
            mper = screenWidth / infactWidth;

            if (mper != 1) {
                dragImageView.setMinZoom(mper);
                dragImageView.setZoom(mper, 0, 0);
            }
            // decoded no larger than the screen's width needs, which the image is zoomed to fill
            bitmapOptions.inJustDecodeBounds = false;
            // The target height keeps the aspect ratio at screen width: 2160x3840 on a 1080-wide
            // screen asks for 1080x1920.
            bitmapOptions.inSampleSize = ImageTool.calculateInSampleSize(bitmapOptions, (int) screenWidth, (int) (screenWidth * mheight / mwidth));
            // islocal picks the original path; otherwise the filtered file in realImage is shown.
            dragImageView.setImageBitmap((BitmapFactory.decodeFile(imageBean.islocal ? imageBean.path : imageBean.realImage, bitmapOptions)));

            container.addView(mlist.get(position));
            return mlist.get(position);
        }

        private ViewGroup container;

        /**
         * Takes the view at position out of the container only when there is more than one page;
         * the views list and the page count stay as they are.
         */
        public void removeView(int position) {
            if (views.size() > 1) {
                View view = views.get(position);
                if (view != null) {
                    container.removeView(view);
                }
            }
        }

        /**
         * 返回每页上的标题
         */
        public CharSequence getPageTitle(int position) {
            return "标题" + position;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Positions past the list end are ignored. The page lets its bitmap go.
            if (position < views.size()) {
                container.removeView(views.get(position));
                ((TouchImageView) views.get(position).findViewById(R.id.touch_image_view)).setImageBitmap(null);
            }
        }

        @Override
        public void notifyDataSetChanged() {
            // 记录位置数----当非0时就刷新所有页
            mChildCount = getCount();
            // With no views the refresh is skipped, though mChildCount is still set.
            if (views.size() != 0)
                super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Works with notifyDataSetChanged: with five pages the count is set to 5, and the next
            // five calls return POSITION_NONE, so the pager destroys and re-instantiates those
            // pages and decodes their bitmaps again. Once the count runs out, the default answer
            // applies.
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

    }


}
