package com.syletix.health;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store, with the pictures that were put on the device, and its media parts:
 * the camera, whose shots are real JPEG pictures, the media player, the video view and the
 * recorder.
 */
public class DeviceMedia extends ContentProvider {
    static final List<File> pictures = new ArrayList<>();

    /** Puts a picture of one colour on the device, as a photo the user took, and returns it. */
    static File picture(File file, int color) throws Exception {
        return picture(file, color, 640, 480);
    }

    static File picture(File file, int color, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(color, width, height));
        }
        pictures.add(file);
        return file;
    }

    static byte[] jpeg(int color) {
        return jpeg(color, 640, 480);
    }

    static byte[] jpeg(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static Uri uriOf(int index) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, index + 1);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        String last = uri.getLastPathSegment();
        for (int i = pictures.size() - 1; i >= 0; i--) {
            if (!last.matches("\\d+") || Integer.parseInt(last) == i + 1) {
                File picture = pictures.get(i);
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    row[c] = projection[c].equals(MediaStore.Images.Media.DATA) ? picture.getPath()
                            : projection[c].equals(MediaStore.Images.Media.DISPLAY_NAME) ? picture.getName() : i + 1;
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    /** Scanning a file puts it in the store and answers its content address. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        File file = new File(arg);
        if (!pictures.contains(file)) {
            pictures.add(file);
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, uriOf(pictures.indexOf(file)));
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(pictures.get(Integer.parseInt(uri.getLastPathSegment()) - 1), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /** The device's camera: a shot is a real JPEG picture of what it sees, a grey scene. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(DeviceMedia.jpeg(0xFF808080), camera);
            }
        }
    }

    /** The device's video view: Android's own, which plays its medium with a media player. */
    @Implements(VideoView.class)
    public static class DeviceVideoView extends ShadowSurfaceView {
    }

    /** The device's media player: every medium has one picture size, which it reports on preparing. */
    @Implements(MediaPlayer.class)
    public static class DevicePlayer extends ShadowMediaPlayer {
        public static final int WIDTH = 320;
        public static final int HEIGHT = 240;
        @RealObject
        private MediaPlayer player;
        private MediaPlayer.OnVideoSizeChangedListener sizeListener;

        /** As on a device, the raw resource is opened first: an id that names none throws. */
        @Implementation
        protected static MediaPlayer create(Context context, int resid) {
            context.getResources().getResourceName(resid);
            return ShadowMediaPlayer.create(context, resid);
        }

        @Implementation
        protected void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
            sizeListener = listener;
        }

        @Implementation
        protected int getVideoWidth() {
            return WIDTH;
        }

        @Implementation
        protected int getVideoHeight() {
            return HEIGHT;
        }

        @Override
        public void invokePreparedListener() {
            if (sizeListener != null) {
                sizeListener.onVideoSizeChanged(player, WIDTH, HEIGHT);
            }
            super.invokePreparedListener();
        }
    }

    /** The device's recorder: when a recording stops, its output file holds a short MP4 clip. */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                // the file type box, then a box of media data
                out.write(new byte[]{0, 0, 0, 20, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2'});
                out.write(new byte[]{0, 0, 4, 8, 'm', 'd', 'a', 't'});
                out.write(new byte[1024]);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
