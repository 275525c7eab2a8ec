/*
 * Holds one shared picker state: the image set read from MediaStore, the selected items and their
 * limit, the selection-change listeners and the single completion listener. pickSingle or
 * pickMulti stores the completion listener, reloads the set on the calling thread and starts the
 * grid activity. Screens then change the selection through addSelectedImageItem and
 * deleteSelectedImageItem, each of which tells every registered listener. The grid ends the pick
 * with notifyOnImagePickComplete. Every method here that changes the selected list also sets the
 * selected flag on the items it touches.
 */
package com.renredex.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.renredex.imagepicker.bean.ImageItem;
import com.renredex.imagepicker.ui.activity.ImagesGridActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The picker: the current image set (the device's images, from MediaStore), the selection with
 * its limit, and the listeners. pickSingle and pickMulti open the image grid.
 */
public class AndroidImagePicker {

    public interface OnImagePickCompleteListener {
        void onImagePickComplete(List<ImageItem> items);
    }

    public interface OnImageSelectedChangeListener {
        void onImageSelectChange(int position, ImageItem item, int selectedItemsCount, int maxSelectLimit);
    }

    /**
     * Created lazily by the synchronized getInstance, so two threads cannot make two instances. It
     * keeps every registered listener until that listener is removed.
     */
    private static AndroidImagePicker instance;

    /** The grid shows the filter entry. */
    public boolean needFilter = false;
    /**
     * Default of 9. Nothing here enforces it: callers such as the grid compare getSelectImageCount
     * against it before adding.
     */
    private int selectLimit = 9;
    /**
     * getImageItemsOfCurrentImageSet returns this list itself, so a screen that indexes it sees
     * each reload and each addToSet.
     */
    private final List<ImageItem> imageSet = new ArrayList<>();
    private final List<ImageItem> selectedImages = new ArrayList<>();
    private final List<OnImageSelectedChangeListener> selectedChangeListeners = new ArrayList<>();
    private OnImagePickCompleteListener completeListener;
    private String currentPhotoPath;

    public static synchronized AndroidImagePicker getInstance() {
        if (instance == null) {
            instance = new AndroidImagePicker();
        }
        return instance;
    }

    public List<ImageItem> getImageItemsOfCurrentImageSet() {
        return imageSet;
    }

    public List<ImageItem> getSelectedImages() {
        return selectedImages;
    }

    public int getSelectImageCount() {
        return selectedImages.size();
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int limit) {
        selectLimit = limit;
    }

    public void addOnImageSelectedChangeListener(OnImageSelectedChangeListener listener) {
        selectedChangeListeners.add(listener);
    }

    public void removeOnImageItemSelectedChangeListener(OnImageSelectedChangeListener listener) {
        selectedChangeListeners.remove(listener);
    }

    //预先选中的图片，空列表即清空
    public void alterSource(List<ImageItem> items) {
        // The old selection is unflagged first, so items dropped from it do not keep showing as
        // selected in the set.
        for (ImageItem item : selectedImages) {
            item.setSelected(false);
        }
        selectedImages.clear();
        for (ImageItem item : items) {
            item.setSelected(true);
            selectedImages.add(item);
        }
    }

    public void addSelectedImageItem(int position, ImageItem item) {
        // Membership is by path through ImageItem.equals. A second object with an already selected
        // path is flagged and reported, but it is not added again.
        if (!selectedImages.contains(item)) {
            selectedImages.add(item);
        }
        item.setSelected(true);
        notifySelectedChange(position, item);
    }

    public void deleteSelectedImageItem(int position, ImageItem item) {
        // remove also matches by path, so it drops the selected entry for that path even when item
        // is a different object.
        selectedImages.remove(item);
        item.setSelected(false);
        notifySelectedChange(position, item);
    }

    private void notifySelectedChange(int position, ImageItem item) {
        // Iterates over a copy, so a listener may add or remove listeners inside its callback
        // without a ConcurrentModificationException.
        for (OnImageSelectedChangeListener listener : new ArrayList<>(selectedChangeListeners)) {
            listener.onImageSelectChange(position, item, selectedImages.size(), selectLimit);
        }
    }

    /** The photo that the camera screen took, which the grid adds and selects. */
    public void setCurrentPhotoPath(String path) {
        currentPhotoPath = path;
    }

    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    public void pickSingle(Activity activity, boolean showCamera, OnImagePickCompleteListener listener) {
        // A single pick starts with no selection and no filter entry. pickMulti keeps whatever is
        // already selected, such as items given to alterSource.
        needFilter = false;
        alterSource(new ArrayList<ImageItem>());
        open(activity, showCamera, listener);
    }

    public void pickMulti(Activity activity, boolean showCamera, boolean needFilter, OnImagePickCompleteListener listener) {
        this.needFilter = needFilter;
        open(activity, showCamera, listener);
    }

    private void open(Activity activity, boolean showCamera, OnImagePickCompleteListener listener) {
        // Stored before the grid starts, because only notifyOnImagePickComplete hands it the
        // result.
        completeListener = listener;
        // The query runs here before the grid opens, so the grid finds the set already filled.
        loadImageSet(activity);
        activity.startActivity(new Intent(activity, ImagesGridActivity.class).putExtra(ImagesGridActivity.KEY_SHOW_CAMERA, showCamera));
    }

    //读取设备上的图片，已选的图片沿用同一个对象
    void loadImageSet(Context context) {
        imageSet.clear();
        // The projection order fixes the column indices below: 0 is the file path and 1 the
        // display name. Rows come newest first by DATE_ADDED.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows whose path is null, or whose file no longer exists, are skipped, so set
                // indices count only images present on disk.
                if (path != null && new File(path).exists()) {
                    // Appends at the end. Going through addToSet lets an already selected image
                    // keep its object, its selected flag and its filter state.
                    addToSet(imageSet.size(), new ImageItem(path, cursor.getString(1), imageSet.size(), true));
                }
            }
            cursor.close();
        }
    }

    /** Puts the image into the set at index, as the selected item of the same path if there is one. */
    public ImageItem addToSet(int index, ImageItem item) {
        // indexOf compares paths. If /a.jpg is selected when the set reloads, the fresh item for
        // /a.jpg is replaced by the selected one.
        int selected = selectedImages.indexOf(item);
        ImageItem shown = selected >= 0 ? selectedImages.get(selected) : item;
        imageSet.add(index, shown);
        return shown;
    }

    /** Hands the selection to the listener (an empty list when the pick was cancelled), once. */
    public void notifyOnImagePickComplete(boolean cancelled) {
        // The field is cleared before the call, so a second call, or one made from inside the
        // callback, finds no listener.
        OnImagePickCompleteListener listener = completeListener;
        completeListener = null;
        if (listener != null) {
            // A copy is handed on, so later changes to the selection do not alter the list the
            // listener received.
            listener.onImagePickComplete(cancelled ? new ArrayList<ImageItem>() : new ArrayList<>(selectedImages));
        }
    }
}
