/*
 * Shows the picker's current image set as cells a third of the grid's width, with a camera cell
 * first when key_show_camera is true or absent. A cell's box selects or unselects its image
 * through the picker, within the limit. A tap opens the camera or the one-image preview and waits
 * for its result. The activity listens to the picker's selection changes to keep the done label
 * current. It ends the pick through notifyOnImagePickComplete: cancelled for back, complete for
 * done or a confirmed preview.
 */
package com.renredex.imagepicker.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.R;
import com.renredex.imagepicker.Util;
import com.renredex.imagepicker.bean.ImageItem;

import java.io.File;

import tool.ImageTool;

/**
 * The picker's image grid: a camera entry, then the current image set. A tap on an image opens
 * its preview, its box selects it up to the limit, and the done button hands the selection on.
 */
public class ImagesGridActivity extends Activity implements View.OnClickListener,
        AndroidImagePicker.OnImageSelectedChangeListener {

    public static final String KEY_SHOW_CAMERA = "key_show_camera";
    /**
     * Request codes that tell the camera and preview results apart in onActivityResult.
     */
    private static final int REQ_CAMERA = 1431;
    private static final int REQ_PREVIEW = 1432;

    private AndroidImagePicker picker;
    private boolean showCamera;
    private GridAdapter adapter;
    private TextView btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_images_grid);
        picker = AndroidImagePicker.getInstance();
        // Registered on the shared picker and removed again in onDestroy, so the picker does not
        // keep holding this activity.
        picker.addOnImageSelectedChangeListener(this);
        // A missing extra means the camera cell is shown.
        showCamera = getIntent().getBooleanExtra(KEY_SHOW_CAMERA, true);
        btnOk = (TextView) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        findViewById(R.id.btn_backpress).setOnClickListener(this);
        GridView grid = (GridView) findViewById(R.id.gridview);
        adapter = new GridAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (showCamera && position == 0) {
                    startActivityForResult(new Intent(ImagesGridActivity.this, CarmeraActivity.class), REQ_CAMERA);
                } else {
                    Intent intent = new Intent(ImagesGridActivity.this, ImagePreviewOneActivity.class);
                    // With the camera cell present, grid position 1 is set index 0, hence the
                    // offset.
                    intent.putExtra("key_pic_selected", position - (showCamera ? 1 : 0));
                    startActivityForResult(intent, REQ_PREVIEW);
                }
            }
        });
        // Sets the done label from whatever is already selected when the screen opens. The null
        // item is not read.
        onImageSelectChange(0, null, picker.getSelectImageCount(), picker.getSelectLimit());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            complete(false);
        } else if (v.getId() == R.id.btn_backpress) {
            // The title back button cancels like the system back key, so the listener gets an
            // empty list.
            complete(true);
        }
    }

    @Override
    public void onBackPressed() {
        complete(true);
    }

    private void complete(boolean cancelled) {
        // The picker clears its listener on the first call, so only the first completion reaches
        // the caller.
        picker.notifyOnImagePickComplete(cancelled);
        finish();
    }

    //选中或取消，超过上限时提示
    void toggle(int position, ImageItem item, CheckBox box) {
        // A selected image is always unselected. An unselected one is added only below the limit;
        // otherwise a toast names the limit.
        if (item.isSelected()) {
            picker.deleteSelectedImageItem(position, item);
        } else if (picker.getSelectImageCount() < picker.getSelectLimit()) {
            picker.addSelectedImageItem(position, item);
        } else {
            Toast.makeText(this, getString(R.string.you_have_a_select_limit, String.valueOf(picker.getSelectLimit())), Toast.LENGTH_SHORT).show();
        }
        // The CheckBox toggles itself on click before this runs, so it is set back to the item's
        // real state. This removes the tick when the limit refused it.
        box.setChecked(item.isSelected());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The photo path comes from the picker, where the camera screen stores it.
        if (requestCode == REQ_CAMERA && resultCode == RESULT_OK && picker.getCurrentPhotoPath() != null) {
            File photo = new File(picker.getCurrentPhotoPath());
            // Inserted at the top, which shifts every other index by one. addToSet returns the
            // already selected item for that path, if there is one.
            ImageItem item = picker.addToSet(0, new ImageItem(photo.getPath(), photo.getName(), 0, true));
            // Selected only if it is not already and there is room. At the limit, the photo is
            // only added to the set.
            if (!item.isSelected() && picker.getSelectImageCount() < picker.getSelectLimit()) {
                picker.addSelectedImageItem(0, item);
            }
        } else if (requestCode == REQ_PREVIEW && resultCode == RESULT_OK) {
            // A confirmed preview ends the whole pick, so the grid is not refreshed.
            complete(false);
            return;
        }
        // Redraws after a new photo and after any other return, such as a preview that changed the
        // selection or a filter.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onImageSelectChange(int position, ImageItem item, int selectedItemsCount, int maxSelectLimit) {
        // Once anything is selected, the count and the limit are filled into select_complete;
        // otherwise the plain label shows.
        btnOk.setText(selectedItemsCount > 0 ? getString(R.string.select_complete, String.valueOf(selectedItemsCount),
                String.valueOf(maxSelectLimit)) : getString(R.string.complete));
    }

    @Override
    protected void onDestroy() {
        picker.removeOnImageItemSelectedChangeListener(this);
        super.onDestroy();
    }

    class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One extra cell when the camera entry is shown.
            return picker.getImageItemsOfCurrentImageSet().size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A third of the grid's width, for example 360 px for 1080. Before layout the width is
            // 0, so 110 dp is used instead.
            int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : Util.dp2px(ImagesGridActivity.this, 110);
            if (showCamera && position == 0) {
                TextView camera = new TextView(ImagesGridActivity.this);
                camera.setText(R.string.take_photo);
                camera.setGravity(Gravity.CENTER);
                camera.setBackgroundColor(0xFF444444);
                camera.setTextColor(0xFFFFFFFF);
                camera.setLayoutParams(new AbsListView.LayoutParams(size, size));
                return camera;
            }
            // Same offset as the click handler: with the camera cell, position 5 shows set index
            // 4.
            final int index = position - (showCamera ? 1 : 0);
            final ImageItem item = picker.getImageItemsOfCurrentImageSet().get(index);
            FrameLayout cell = new FrameLayout(ImagesGridActivity.this);
            cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
            ImageView image = new ImageView(ImagesGridActivity.this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the original's bounds, so the sample size can shrink the
            // real decode toward the cell size.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(item.path, options);
            options.inSampleSize = ImageTool.calculateInSampleSize(options, size, size);
            options.inJustDecodeBounds = false;
            // The sample size computed from the original's bounds is used for whichever file is
            // shown.
            image.setImageBitmap(BitmapFactory.decodeFile(item.islocal ? item.path : item.realImage, options));
            cell.addView(image, new FrameLayout.LayoutParams(size, size));
            final CheckBox box = new CheckBox(ImagesGridActivity.this);
            box.setChecked(item.isSelected());
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // index and item are captured for each cell, since each cell is newly built
                    // and convertView is never reused.
                    toggle(index, item, box);
                }
            });
            cell.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END));
            return cell;
        }
    }
}
