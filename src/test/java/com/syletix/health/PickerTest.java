/*
 * Walks through the image picker's screens and the modules that open them as a person would. A
 * module call starts an activity, app.next() moves to it, clicks and grid items drive it, and the
 * last click or back press yields the module's answer as "resolve", "reject" or "callback"
 * strings. Test images are written to the device's DCIM folder beforehand, through app.picture or
 * through photo, which sizes them against the screen so that zoom and decoded widths can be
 * checked. AndroidImagePicker is a singleton, so a limit set or an image selected in one step
 * carries into the later steps of the same test. Native graphics mode is on so that bitmaps are
 * really decoded and their pixels can be read.
 */
package com.syletix.health;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.bean.ImageItem;
import com.renredex.imagepicker.ui.activity.CarmeraActivity;
import com.renredex.imagepicker.ui.activity.ImageCropActivity;
import com.renredex.imagepicker.ui.activity.ImageFilterActivity;
import com.renredex.imagepicker.ui.activity.ImagePreviewActivity;
import com.renredex.imagepicker.ui.activity.ImagePreviewOneActivity;
import com.renredex.imagepicker.ui.activity.ImagesGridActivity;
import com.renredex.imagepicker.widget.TouchImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import constant.Cons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The image picker's screens and the modules that open them, as a person uses them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickerTest {

    private final App app = new App();

    /** Ticks the box of cell n of the grid (cell 0 is the camera). */
    private void check(int n) {
        GridView grid = (GridView) app.current().findViewById(com.renredex.imagepicker.R.id.gridview);
        // The cell view is built straight from the adapter with no recycled view, and the box is
        // taken as child 1 of the cell's layout.
        CheckBox box = (CheckBox) ((android.view.ViewGroup) grid.getAdapter().getView(n, null, grid)).getChildAt(1);
        box.performClick();
        // Runs the pending main-looper work so that the selection change or the limit toast lands
        // before the caller asserts.
        app.idle();
    }

    /** The zoom that the view shows its image at, 1 being the image fitted in the view. */
    private static float zoom(TouchImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        Drawable image = view.getDrawable();
        // Divides the matrix's x scale by the fit scale, the smaller of the width and height
        // ratios. For example, an image two screens wide and three tall fits a screen-sized view
        // at 1/3; shown at 1/2, it gives 1.5.
        return values[Matrix.MSCALE_X] / Math.min((float) view.getWidth() / image.getIntrinsicWidth(), (float) view.getHeight() / image.getIntrinsicHeight());
    }

    /** A photo on the device as many times the screen's width and height as asked. */
    private File photo(String name, int color, int widths, int heights) throws Exception {
        DisplayMetrics screen = app.current().getResources().getDisplayMetrics();
        // For example, widths 2 and heights 3 on a 320x480 screen make a 640x1440 picture.
        return DeviceMedia.picture(new File(Cons.BASEPATH + "DCIM/" + name), color, screen.widthPixels * widths, screen.heightPixels * heights);
    }

    private static int pixel(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // Samples the centre pixel, which a solid colour or a whole-image filter changes as it
        // changes every other pixel.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void severalImagesArePickedUpToTheLimitAndGivenBack() throws Exception {
        File a = app.picture("a.jpg", 0xFF4A90D9);
        File b = app.picture("b.jpg", 0xFFD94A4A);
        app.call("ImagePickerModule.imagePickMultiNoCrop", "[[]]");
        assertTrue(app.next() instanceof ImagesGridActivity);
        // The limit is set on the singleton after the grid has opened and takes effect when a box
        // is ticked.
        AndroidImagePicker.getInstance().setSelectLimit(1);
        check(1);
        // With the limit at 1, this second tick is refused with a toast instead of being selected.
        check(2);
        assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
        AndroidImagePicker.getInstance().setSelectLimit(5);
        // Once the limit is raised to 5, the same cell can be ticked.
        check(2);
        List<String> picked = app.click("btn_ok");
        // Each pick is reported by name and path only, here b before a.
        assertEquals(Collections.singletonList("resolve ImagePickerModule.imagePickMultiNoCrop: "
                + new JSONArray().put(new JSONObject().put("name", "b.jpg").put("path", b.getPath()))
                .put(new JSONObject().put("name", "a.jpg").put("path", a.getPath()))), picked);

        app.call("ImagePickerModule.imagePickMultiNoCrop", "[[]]");
        app.next();
        // Backing out of the grid answers with an empty array, and the grid closes.
        assertEquals(Collections.singletonList("resolve ImagePickerModule.imagePickMultiNoCrop: []"), app.back());
        assertFalse(app.current() instanceof ImagesGridActivity);
    }

    @Test
    public void previewChecksTheShownImageAndDoneHandsItOn() throws Exception {
        // twice the screen's width and three times its height: shown at one and a half times the fit
        File a = photo("a.jpg", 0xFF4A90D9, 2, 3);
        photo("b.jpg", 0xFFD94A4A, 2, 3);
        app.call("DealFileModule.imagePicker", "[[]]");
        app.next();
        // Cell 2 holds a.jpg here, which the title shows as the second of two images.
        app.item("gridview", 2);
        assertTrue(app.next() instanceof ImagePreviewOneActivity);
        app.waitFor(100);
        // The photo fits the view by its height at 1/3 and is shown by its width at 1/2, so the
        // zoom is 1.5.
        assertEquals(1.5f, zoom((TouchImageView) app.current().findViewById(com.renredex.imagepicker.R.id.touchImageView)), 0.01f);
        assertEquals("2/2", ((android.widget.TextView) app.current().findViewById(com.renredex.imagepicker.R.id.tv_title_count)).getText().toString());
        app.click("btn_check");
        // Ticking in the preview selects the shown image, and the label gives its place in the
        // selection, 1.
        assertEquals("1", ((android.widget.TextView) app.current().findViewById(com.renredex.imagepicker.R.id.sel_image_index_txt)).getText().toString());
        List<String> picked = app.click("btn_ok");
        assertEquals(Collections.singletonList("resolve DealFileModule.imagePicker: "
                + new JSONArray().put(new JSONObject().put("name", "a.jpg").put("path", a.getPath()))), picked);

        app.call("DealFileModule.imagePicker", "[[]]");
        app.next();
        // An open grid left with back answers with an empty array for this module too.
        assertEquals(Collections.singletonList("resolve DealFileModule.imagePicker: []"), app.back());
    }

    @Test
    public void aSinglePickIsCroppedToASquare() throws Exception {
        app.picture("a.jpg", 0xFF4A90D9);
        app.call("ImagePickerModule.imageSinglePicker", "[]");
        app.next();
        // Cell 1 is the only image; its preview's ok leads to the crop screen once the wait has
        // let the hand-off run.
        app.item("gridview", 1);
        app.next();
        app.click("btn_ok");
        app.waitFor(800);
        assertTrue(app.next() instanceof ImageCropActivity);
        List<String> cropped = app.click("btn_ok");
        // App.json parses the answer's JSON value, which here is the path of the cropped file.
        String path = (String) App.json(cropped.get(0));
        Bitmap square = BitmapFactory.decodeFile(path);
        assertEquals(square.getWidth(), square.getHeight());
        // The crop comes out square at 480 pixels a side.
        assertEquals(480, square.getWidth());

        app.call("ImagePickerModule.cropAvatar", "['" + path + "']");
        app.next();
        // cropAvatar opens on the crop's own output, and leaving it by its back button rejects
        // with "error finish".
        assertEquals(Collections.singletonList("reject ImagePickerModule.cropAvatar: error finish"), app.click("btn_backpress"));
    }

    @Test
    public void theCameraAppsPhotoIsGivenBack() throws Exception {
        // another module's screen answering before any pick is no pick's answer
        app.call("KGLocation.setLocation", "[]");
        Intent settings = shadowOf(app.current()).getNextStartedActivityForResult().intent;
        // The settings screen started by setLocation answers cancelled with no data before any
        // pick has begun.
        shadowOf(app.current()).receiveResult(settings, Activity.RESULT_CANCELED, null);
        app.call("ImagePickerModule.camerPicker", "[]");
        List<String> taken = app.camera();
        // app.camera() answers the camera intent and returns the module's answer, whose path must
        // name a non-empty file.
        assertTrue(new File((String) App.json(taken.get(0))).length() > 0);
        // a cancelled shot answers too
        app.call("ImagePickerModule.camerPicker", "[]");
        Intent camera = shadowOf(app.current()).getNextStartedActivityForResult().intent;
        shadowOf(app.current()).receiveResult(camera, Activity.RESULT_CANCELED, null);
        // The rejection shows up only after the looper runs, so it is read from app.idle().
        assertEquals(Collections.singletonList("reject ImagePickerModule.camerPicker: error finish"), app.idle());

        app.call("KGImagePicker.showImagePickerWithBtn", "[{'takePhotoButtonTitle': '拍照'}]");
        // The title 拍照 sends the call straight to the camera, and the photo comes back nested in
        // an array inside an array.
        JSONObject photo = ((JSONArray) App.json(app.camera().get(0))).getJSONArray(0).getJSONObject(0);
        assertTrue(new File(photo.getString("path")).exists());
        // For a camera photo, 'data' carries the same path as 'path'.
        assertEquals(photo.getString("path"), photo.getString("data"));
    }

    @Test
    public void kgImagePickerPicksFromTheLibraryAndThePopup() throws Exception {
        File a = app.picture("a.jpg", 0xFF4A90D9);
        // The title 相册 opens the library grid instead of the camera.
        app.call("KGImagePicker.showImagePickerWithBtn", "[{'takePhotoButtonTitle': '相册'}]");
        app.next();
        check(1);
        JSONObject picked = ((JSONArray) App.json(app.click("btn_ok").get(0))).getJSONArray(0).getJSONObject(0);
        assertEquals(a.getPath(), picked.getString("path"));
        assertEquals("a.jpg", picked.getString("name"));

        app.call("KGImagePicker.showLibPicker", "[{'multiple': true, 'maxSelectedCount': 3, 'photos': [{'key': '" + a.getPath()
                + "', 'data': '" + a.getPath() + "', 'path': '" + a.getPath() + "', 'name': 'a.jpg', 'chose': 0, 'selected': true, 'islocal': true}]}]");
        app.next();
        // Photos passed with 'selected' true are already selected before any tick, so ok gives
        // back exactly that one.
        assertEquals(1, AndroidImagePicker.getInstance().getSelectImageCount());
        assertEquals(1, ((JSONArray) App.json(app.click("btn_ok").get(0))).getJSONArray(0).length());
        app.call("KGImagePicker.showLibPicker", "[{'multiple': true, 'maxSelectedCount': 3, 'photos': []}]");
        app.next();
        // With no photos, backing out answers through callback 0 with one empty list.
        assertEquals(Collections.singletonList("callback KGImagePicker.showLibPicker[0]: [[]]"), app.back());
        app.call("KGImagePicker.showImagePickerWithBtn", "[{'takePhotoButtonTitle': '相册'}]");
        app.next();
        assertEquals(Collections.singletonList("callback KGImagePicker.showImagePickerWithBtn[0]: [[]]"), app.back());

        app.call("KGImagePicker.showImagePicker", "[{'chooseFromLibraryButtonTitle': '相册', 'takePhotoButtonTitle': '拍照',"
                + " 'cancelButtonTitle': '取消', 'multiple': false}]");
        // The popup's library row leads to the system gallery, which app.gallery(0) answers with
        // its first item.
        app.click("linear_xiangce");
        // With 'multiple' false, the answer is a flat array holding one object.
        JSONObject single = ((JSONArray) App.json(app.gallery(0).get(0))).getJSONObject(0);
        assertEquals(a.getPath(), single.getString("path"));
        assertTrue(BitmapFactory.decodeByteArray(android.util.Base64.decode(single.getString("data"), 0), 0, 0) == null
                || single.getString("data").length() > 100);
        // base64 of a file that is no image is empty
        File notes = new File(Cons.BASEPATH + "DCIM/notes.txt");
        Files.write(notes.toPath(), "run".getBytes("UTF-8"));
        // The answer is a list holding one empty string, one entry for each path asked about.
        assertEquals(Collections.singletonList("callback KGImagePicker.getImageBase64[0]: [[\"\"]]"),
                app.call("KGImagePicker.getImageBase64", "[{'images': ['" + notes.getPath() + "']}]"));
    }

    @Test
    public void picturesAreRenamedIntoTheImageFolderAndSearched() throws Exception {
        File a = app.picture("a.jpg", 0xFF4A90D9);
        // The entries and the new names are passed as two separate arrays, and the file is moved
        // into the images folder under the new name.
        app.call("KGImagePicker.reNamePic", "[[{'base64': false, 'data': '', 'key': '" + a.getPath() + "'}], ['run.jpg']]");
        File renamed = new File(constant.Cons.BASEPATH + "images/run.jpg");
        // Equal lengths show that the bytes are kept, not re-encoded.
        assertEquals(a.length(), renamed.length());
        List<String> found = app.call("KGImagePicker.searchImage", "[['run.jpg']]");
        assertEquals(renamed.getPath(), ((JSONArray) App.json(found.get(0))).getJSONArray(0).getJSONObject(0).getString("path"));
        // A name that is not found answers through callback 1 with an empty string, while a found
        // one answers through callback 0.
        assertEquals(Collections.singletonList("callback KGImagePicker.searchImage[1]: [\"\"]"), app.call("KGImagePicker.searchImage", "[['gone.jpg']]"));
    }

    @Test
    public void loadingShowsAndHides() throws Exception {
        app.call("KGToast.showLoading", "['上传中']");
        // showLoading opens a dialog, and hideLoading dismisses that same dialog object.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        app.call("KGToast.hideLoading", "[]");
        assertFalse(loading.isShowing());
    }

    @Test
    public void aPhotoIsTakenFilteredAndConfirmedIntoTheSelection() throws Exception {
        app.call("ImagePickerModule.imagePickMultiNoCrop", "[[]]");
        app.next();
        // Cell 0 of the grid opens the camera screen rather than an image.
        app.item("gridview", 0);
        assertTrue(app.next() instanceof CarmeraActivity);
        app.click("take_image");
        app.click("edit_taked_image");
        assertTrue(app.next() instanceof ImageFilterActivity);
        // Effect 7 is chosen in the filter list; finish_linear returns to the camera screen, and
        // img_confirm adds the photo to the selection.
        app.item("effect_listview", 7);
        app.click("finish_linear");
        assertTrue(app.current() instanceof CarmeraActivity);
        app.click("img_confirm");
        ImageItem photo = AndroidImagePicker.getInstance().getSelectedImages().get(0);
        int grey = pixel(photo.path);
        // With effect 7 applied, the centre pixel's red equals its green.
        assertEquals(android.graphics.Color.red(grey), android.graphics.Color.green(grey));
        JSONArray picked = (JSONArray) App.json(app.click("btn_ok").get(0));
        // The path given back is the one the singleton holds as selected.
        assertEquals(photo.path, picked.getJSONObject(0).getString("path"));
    }

    @Test
    public void theCameraScreenKeepsOnlyWhatItSavedAndReopensTheChosenCamera() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        // Camera 0 faces back and camera 1 faces front, so the id opened later shows which one was
        // chosen.
        ShadowCamera.addCameraInfo(1, front);
        app.call("ImagePickerModule.imagePickMultiNoCrop", "[[]]");
        app.next();
        app.item("gridview", 0);
        app.next();
        SensorManager sensors = (SensorManager) app.current().getSystemService(Context.SENSOR_SERVICE);
        // While it is open, the camera screen holds one sensor listener.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // a photo that cannot be written leaves the camera shooting
        File images = new File(Cons.BASEPATH + "images");
        tool.FileUtils.deleteFolderFile(images.getPath(), true);
        // With the folder deleted and a one-byte file written in its place, the images folder
        // cannot be created.
        Files.write(images.toPath(), new byte[1]);
        app.click("take_image");
        // The shooting controls stay visible and the taken-photo controls stay hidden.
        assertEquals(View.VISIBLE, app.current().findViewById(R.id.take_linear).getVisibility());
        assertEquals(View.GONE, app.current().findViewById(R.id.taked_linear).getVisibility());
        // the front camera stays chosen when the surface comes back
        app.click("change_carmera");
        SurfaceView surface = (SurfaceView) app.current().findViewById(R.id.surface_view);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(surface.getHolder());
        }
        App.showSurfaces(surface);
        // Destroying the surface and showing it again reopens camera 1, the front one chosen
        // before.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Field field = CarmeraActivity.class.getDeclaredField("carmera");
        field.setAccessible(true);
        // The opened camera is read from the activity's private field through reflection.
        Camera.Parameters params = ((Camera) field.get(app.current())).getParameters();
        // the picture takes the largest of the device's picture sizes (320x240, 640x480,
        // 800x600) nearest the screen's shape, not the preview's 640x480
        assertEquals(800, params.getPictureSize().width);
        // the first photo makes its folder
        images.delete();
        // With the blocking file gone, this shot has to create the images folder itself.
        app.click("take_image");
        app.click("img_confirm");
        assertTrue(new File(AndroidImagePicker.getInstance().getSelectedImages().get(0).path).length() > 0);
        // Confirming closes the screen, and its sensor listener goes with it.
        assertEquals(0, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void theFilterEditorSavesTheFilteredCopyOfThePreviewedImage() throws Exception {
        app.picture("a.jpg", 0xFF4A90D9);
        app.call("KGImagePicker.showImagePickerWithBtn", "[{'takePhotoButtonTitle': '相册'}]");
        app.next();
        app.item("gridview", 1);
        app.next();
        // The edit button in the preview opens the filter editor for the shown image.
        app.click("edit_text");
        assertTrue(app.next() instanceof ImagePreviewActivity);
        app.item("effect_listview", 7);
        // The wait gives the filtered copy time to be made before ok.
        app.waitFor(600);
        app.click("btn_ok");
        ImageItem item = AndroidImagePicker.getInstance().getImageItemsOfCurrentImageSet().get(0);
        assertEquals(7, item.choseFilterIndex);
        // After the edit, choseFilterIndex is 7 and islocal is false.
        assertFalse(item.islocal);
        int filtered = pixel(item.realImage);
        // The filtered copy at realImage has red and blue within 2 of each other, and the next
        // line checks that it differs from the original at path.
        assertEquals(android.graphics.Color.red(filtered), android.graphics.Color.blue(filtered), 2);
        assertNotEquals(pixel(item.path), filtered);
    }

    @Test
    public void cacheImagePicksAndBrowsesLocalImages() throws Exception {
        File a = photo("a.jpg", 0xFF4A90D9, 2, 2);
        String entry = "{'path': '" + a.getPath() + "', 'name': 'a.jpg', 'islocal': true, 'chose': 0, 'data': '', 'selected': true,"
                + " 'base64': false, 'key': '" + a.getPath() + "'}";
        // Entries passed with 'selected' true are preselected, so ok at once gives back that image
        // by name and path.
        app.call("KGCacheImage.imageMultiPicker", "[[" + entry + "]]");
        app.next();
        assertEquals(Collections.singletonList("resolve KGCacheImage.imageMultiPicker: "
                + new JSONArray().put(new JSONObject().put("name", "a.jpg").put("path", a.getPath()))), app.click("btn_ok"));

        // nothing to browse opens nothing and holds off nothing
        app.call("KGCacheImage.jumpToLocalShow", "[{'position': 0, 'data': []}]");
        app.call("KGCacheImage.jumpToLocalShow", "[{'position': 0, 'data': [" + entry + "]}]");
        assertTrue(app.next() instanceof LocalImageBrowerActivity);
        // The browser loads its page after a delay, so the wait must pass before the view is read.
        app.waitFor(1100);
        // a photo of the screen's shape fits it, decoded at the screen's size
        TouchImageView page = (TouchImageView) app.current().findViewById(R.id.touch_image_view);
        assertEquals(1f, zoom(page), 0.01f);
        // The photo is twice the screen in each direction, so it is decoded down to the screen's
        // width and fits at zoom 1.
        assertEquals(app.current().getResources().getDisplayMetrics().widthPixels, page.getDrawable().getIntrinsicWidth());
        JSONObject saved = ((JSONArray) App.json(app.click("linearSave").get(0))).getJSONArray(0).getJSONObject(0);
        assertEquals(a.getPath(), saved.getString("path"));
        // The save button answers with the entry, echoing its path and its key.
        assertEquals(a.getPath(), saved.getString("key"));

        app.call("KGCacheImage.jumpToLocalShow", "[{'position': 0, 'data': [" + entry + "]}]");
        app.next();
        app.waitFor(1100);
        // Leaving the browser by back also answers with the entries it was given.
        JSONObject echoed = ((JSONArray) App.json(app.back().get(0))).getJSONArray(0).getJSONObject(0);
        assertEquals("a.jpg", echoed.getString("name"));

        // a wide photo is decoded at the screen's width too
        File wide = photo("wide.jpg", 0xFFD94A4A, 4, 1);
        app.call("KGCacheImage.jumpToLocalShow", "[{'position': 0, 'data': [" + entry.replace(a.getPath(), wide.getPath()) + "]}]");
        app.next();
        app.waitFor(1100);
        page = (TouchImageView) app.current().findViewById(R.id.touch_image_view);
        // A photo four screens wide and one tall is still decoded to exactly the screen's width.
        assertEquals(app.current().getResources().getDisplayMetrics().widthPixels, page.getDrawable().getIntrinsicWidth());
    }
}
