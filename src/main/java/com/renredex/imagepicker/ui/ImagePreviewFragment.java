/*
 * Builds a ViewPager in code whose pages each show one ImageItem from the list passed as an
 * argument. It reports confirmed single taps and every page that becomes current to the host
 * activity. The host must implement OnImageSingleTapClickListener and OnImagePageSelectedListener,
 * because the activity is cast to both. Each page change also writes the index into
 * ImagePreviewOneActivity.currentIndex. changeViewPagerPosition and selectCurrent let the host
 * turn pages and change the selection.
 */
package com.renredex.imagepicker.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.bean.ImageItem;
import com.renredex.imagepicker.ui.activity.ImagePreviewOneActivity;

import java.util.List;

/**
 * A pager of SinglePreviewFragment pages over the images of its "key_pic_path" argument, opening
 * at "key_pic_selected". The host activity hears of taps and page changes.
 */
public class ImagePreviewFragment extends Fragment {

    public interface OnImageSingleTapClickListener {
        void onImageSingleTap(MotionEvent event);
    }

    public interface OnImagePageSelectedListener {
        void onImagePageSelected(int position, ImageItem item, boolean isAdd, boolean isChecked);
    }

    private List<ImageItem> images;
    private ViewPager pager;

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        images = (List<ImageItem>) getArguments().getSerializable("key_pic_path");
        final GestureDetector taps = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                ((OnImageSingleTapClickListener) getActivity()).onImageSingleTap(e);
                return true;
            }
        });
        pager = new ViewPager(getActivity()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // Every touch goes to the detector before ViewPager decides whether to take it, so
                // taps are seen even over the page's child views. onSingleTapConfirmed fires only
                // once a double tap is ruled out.
                taps.onTouchEvent(ev);
                return super.onInterceptTouchEvent(ev);
            }
        };
        // FragmentStatePagerAdapter places its pages in the container by id, so a pager built in
        // code needs one.
        pager.setId(View.generateViewId());
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // A new page is made for each position, and the state adapter may destroy and
                // rebuild pages as the user swipes.
                SinglePreviewFragment page = new SinglePreviewFragment();
                page.setImageItem(images.get(position));
                return page;
            }

            @Override
            public int getCount() {
                return images.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageSelected(position);
            }
        });
        // Opens at the first page when no index is given.
        int selected = getArguments().getInt("key_pic_selected", 0);
        pager.setCurrentItem(selected, false);
        // Called directly because ViewPager reports onPageSelected only on a change, so opening at
        // page 0 would otherwise tell the host nothing.
        pageSelected(selected);
        return pager;
    }

    private void pageSelected(int position) {
        // The host receives the item's current selected state as isAdd and a fixed false as
        // isChecked.
        ImageItem item = images.get(position);
        // Set before changePagerIndex so that the activity reads the new index.
        ImagePreviewOneActivity.currentIndex = position;
        if (getActivity() instanceof ImagePreviewOneActivity) {
            ((ImagePreviewOneActivity) getActivity()).changePagerIndex();
        }
        ((OnImagePageSelectedListener) getActivity()).onImagePageSelected(position, item, item.isSelected(), false);
    }

    /** Turns to the page of the image with the item's path. */
    public void changeViewPagerPosition(ImageItem item) {
        // indexOf matches by path. An item that is not in this list leaves the page unchanged.
        int index = images.indexOf(item);
        if (index >= 0) {
            pager.setCurrentItem(index, false);
        }
    }

    /** Selects or unselects the current image; the limit is the host's to check. */
    public void selectCurrent(boolean isCheck) {
        // The page index also serves as the position the picker passes to its listeners.
        int position = pager.getCurrentItem();
        ImageItem item = images.get(position);
        if (isCheck) {
            AndroidImagePicker.getInstance().addSelectedImageItem(position, item);
        } else {
            AndroidImagePicker.getInstance().deleteSelectedImageItem(position, item);
        }
    }
}
