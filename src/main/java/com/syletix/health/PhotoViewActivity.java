/*
 * Builds a pager with one PhotoView per address in extra "data", each page loaded by ImageLoader
 * and closing the screen on tap. A label shows the page as position+1 over the total and is
 * updated on every page change.
 */
package com.syletix.health;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import view.PhotoView;

/**
 * The photos of extra "data" (image addresses) in a pager of zoomable pages, opening at extra
 * "position"; a tap closes it.
 */
public class PhotoViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photo_view);
        // Extra "data" must be present; getCount and the label both read its size.
        final ArrayList<String> photos = getIntent().getStringArrayListExtra("data");
        final TextView index = (TextView) findViewById(R.id.photo_index);
        ViewPager pager = (ViewPager) findViewById(R.id.photo_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its view itself, since instantiateItem returns the
                // view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photo = new PhotoView(PhotoViewActivity.this);
                ImageLoader.getInstance().displayImage(photos.get(position), photo);
                photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(photo);
                return photo;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages that leave the pager's kept range are removed, and instantiateItem builds
                // a new view when they come back.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Example: position 2 of 5 photos shows "3/5".
                index.setText((position + 1) + "/" + photos.size());
            }
        });
        // Opens without a scroll animation; the label is also set here, since the listener only
        // fires on a change of page and position 0 is already current.
        int position = getIntent().getIntExtra("position", 0);
        pager.setCurrentItem(position, false);
        index.setText((position + 1) + "/" + photos.size());
    }
}
