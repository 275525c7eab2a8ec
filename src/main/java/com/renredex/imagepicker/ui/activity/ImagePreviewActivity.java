/*
 * Shows one ImageItem of the picker's set in a SinglePreviewFragment, with a strip of filter
 * effects below it. Picking an effect records its index on the item at once and asks the page to
 * redraw. Done stores the page's filtered bitmap as a PNG and points the item at it. Back restores
 * the fields saved at start.
 */
package com.renredex.imagepicker.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.camerasdk.adapter.Filter_Effect_Adapter;
import com.camerasdk.model.Filter_Effect_Info;
import com.camerasdk.utils.FilterUtils;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.DialogThridUtils;
import com.renredex.imagepicker.HorizontalListView;
import com.renredex.imagepicker.R;
import com.renredex.imagepicker.Util;
import com.renredex.imagepicker.bean.ImageItem;
import com.renredex.imagepicker.ui.SinglePreviewFragment;

import java.util.ArrayList;
import java.util.List;

import constant.Cons;

/**
 * Edits the filter of the image at "key_pic_selected" of the current set: a tap on a filter
 * shows the filtered copy, done saves it as the image's realImage and finishes with
 * IMAGE_PREVIEW_RESULT; back leaves the image as it was.
 */
public class ImagePreviewActivity extends FragmentActivity {

    /**
     * Loaded once by instanceFilter and shared by every instance.
     */
    public static ArrayList<Filter_Effect_Info> effect_list = new ArrayList<Filter_Effect_Info>();
    /** The waiting dialogs, which the page closes once its copy is shown. */
    public static List<Dialog> dialogs = new ArrayList<>();
    /** The filter strip is shown. */
    public static boolean showFilter = false;

    private ImageItem item;
    private SinglePreviewFragment page;
    private int oldIndex;
    private boolean oldLocal;
    private String oldRealImage;

    /**
     * Fills the list only while it is empty, so later calls keep the first list.
     */
    public static void instanceFilter(Context context) {
        if (effect_list.isEmpty()) {
            effect_list = FilterUtils.getEffectList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_preview);
        instanceFilter(this);
        // This is the object the picker's set holds, so edits below show in the grid and in the
        // selection straight away.
        item = AndroidImagePicker.getInstance().getImageItemsOfCurrentImageSet().get(getIntent().getIntExtra("key_pic_selected", 0));
        // Snapshot of the three fields a filter edit changes, which onBackPressed puts back.
        oldIndex = item.choseFilterIndex;
        oldLocal = item.islocal;
        oldRealImage = item.realImage;

        page = new SinglePreviewFragment();
        page.setImageItem(item);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, page).commit();

        final Filter_Effect_Adapter adapter = new Filter_Effect_Adapter(this, effect_list);
        // The strip starts on the filter already chosen for this item.
        adapter.setSelectItem(item.choseFilterIndex);
        HorizontalListView effects = (HorizontalListView) findViewById(R.id.effect_listview);
        // The static flag is read only at creation, so changing it later does not affect an open
        // screen.
        effects.setVisibility(showFilter ? View.VISIBLE : View.GONE);
        effects.setAdapter(adapter);
        effects.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap shows its own cancellable dialog and queues it in the shared list for
                // the page to close.
                dialogs.add(DialogThridUtils.showWaitDialog(ImagePreviewActivity.this, "Loading...", true, true));
                // The index changes before the page redraws, and only onBackPressed undoes it.
                item.choseFilterIndex = position;
                page.changeCover(position);
                adapter.setSelectItem(position);
                // notifyDataSetChanged makes HorizontalListView rebuild its whole row, which moves
                // the highlight.
                adapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null bitmap means no filtered copy, so the item falls back to its original
                // file.
                Bitmap copy = page.getCopyPath();
                if (copy != null) {
                    // Saved as a timestamped PNG under Cons.BASEPATH, then passed to the media
                    // scanner so MediaStore indexes it.
                    String path = Cons.BASEPATH + "images/" + System.currentTimeMillis() + ".png";
                    Util.saveBitmap(path, copy);
                    Util.scanner(ImagePreviewActivity.this, path);
                    item.realImage = path;
                    item.islocal = false;
                } else {
                    item.realImage = "";
                    item.islocal = true;
                }
                // A custom result code rather than RESULT_OK, which the caller recognises by its
                // value.
                setResult(ImagePreviewOneActivity.IMAGE_PREVIEW_RESULT);
                finish();
            }
        });
        findViewById(R.id.btn_backpress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the on-screen button also restores the item.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Undoes the index set on each tap. This matters because the item is shared with the
        // picker.
        item.choseFilterIndex = oldIndex;
        item.islocal = oldLocal;
        item.realImage = oldRealImage;
        super.onBackPressed();
    }
}
