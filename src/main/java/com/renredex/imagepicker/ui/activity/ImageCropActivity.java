/*
 * Lets the user move and zoom an image, up to four times, behind a frame. Done cuts the largest
 * square from the visible area, saves it as a JPEG and returns its path. Back finishes without a
 * result.
 */
package com.renredex.imagepicker.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.renredex.imagepicker.R;
import com.renredex.imagepicker.Util;
import com.renredex.imagepicker.widget.TouchImageView;

import constant.Cons;
import tool.ImageTool;

/**
 * Crops the image at "key_pic_path": the square frame shows the image, which the user moves and
 * zooms; done saves what the frame holds and returns its path in "result".
 */
public class ImageCropActivity extends Activity {

    private TouchImageView cropImage;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_crop);
        // The same bitmap is both shown and cut from, so the visible rect is used directly as
        // pixel coordinates in it.
        bitmap = ImageTool.decodeUpright(getIntent().getStringExtra("key_pic_path"));
        cropImage = (TouchImageView) findViewById(R.id.crop_image);
        cropImage.setMaxZoom(4f);
        cropImage.setImageBitmap(bitmap);

        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RectF rect = cropImage.getVisibleRect();
                // The square is centred in the visible area: a rect 600 wide and 800 high centred
                // at (400, 600) gives a 600 square starting at (100, 300).
                float side = Math.min(rect.width(), rect.height());
                Bitmap cropped = Bitmap.createBitmap(bitmap, (int) (rect.centerX() - side / 2), (int) (rect.centerY() - side / 2),
                        (int) side, (int) side);
                // The timestamped name keeps repeated crops from overwriting each other.
                String result = Cons.BASEPATH + "images/crop_" + System.currentTimeMillis() + ".jpg";
                Util.saveBitmap(result, cropped);
                setResult(RESULT_OK, new Intent().putExtra("result", result));
                finish();
            }
        });
        findViewById(R.id.btn_backpress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED.
                finish();
            }
        });
    }
}
