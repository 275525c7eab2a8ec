/*
 * Adapts a copied list of ImageItem into small square thumbnails and draws a coloured frame on the
 * item that equals, by path, the one given to setCurrentImageItem. Each getView call builds a new
 * ImageView and decodes its file again.
 */
package com.renredex.imagepicker.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renredex.imagepicker.Util;
import com.renredex.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of thumbnails of the chosen images; the current one is framed.
 */
public class ImageMinSelAdapter extends BaseAdapter {
    private final Context context;
    private List<ImageItem> data = new ArrayList<>();
    private ImageItem current;

    public ImageMinSelAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ImageItem> data) {
        // The list is copied, so the caller's later changes show only after another setData.
        this.data = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public void setCurrentImageItem(ImageItem item) {
        // Does not refresh the view: call notifyDataSetChanged to move the frame.
        current = item;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ImageItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageItem item = data.get(position);
        ImageView image = new ImageView(context);
        int size = Util.dp2px(context, 60);
        int margin = Util.dp2px(context, 3);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin);
        image.setLayoutParams(params);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int frame = Util.dp2px(context, 2);
        // The 2 dp padding leaves the background visible around the image, and that ring forms the
        // frame.
        image.setPadding(frame, frame, frame, frame);
        image.setBackgroundColor(item.equals(current) ? 0xFF23AEEB : 0x00000000);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of the width and height, which is one sixteenth of the pixels.
        options.inSampleSize = 4;
        // When islocal is false, the filtered copy is shown instead of the original.
        image.setImageBitmap(BitmapFactory.decodeFile(item.islocal ? item.path : item.realImage, options));
        return image;
    }
}
