package com.renredex.imagepicker.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One image of the picker: its file, its name and, once a filter is chosen, the filtered copy.
 * Two items are the same image when they have the same path.
 */
public class ImageItem implements Serializable {
    /** 原图路径 */
    public String path;
    public String name;
    /** 滤镜后的图片路径 */
    public String realImage = "";
    /** true时显示原图path，false时显示realImage */
    public boolean islocal = true;
    /** 选中的滤镜，0为原图 */
    public int choseFilterIndex = 0;

    private boolean selected = false;
    private transient Bitmap bitmap;

    public ImageItem() {
    }

    public ImageItem(String path, String name, int listIndex, boolean islocal) {
        this.path = path;
        this.name = name;
        this.islocal = islocal;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageItem && path != null && path.equals(((ImageItem) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
