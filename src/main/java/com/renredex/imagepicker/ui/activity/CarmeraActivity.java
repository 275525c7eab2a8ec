/*
 * Full-screen photo capture built on android.hardware.Camera. The surface callback opens the
 * camera, or shows the taken photo if one exists. The shutter writes the JPEG bytes to a
 * timestamped file, then downsamples, rotates and rewrites it before switching from the shooting
 * bar to the review bar. From review the user can retake, which deletes the files, or open
 * ImageFilterActivity, whose result fills newfilePath and selIndex. Confirming passes the filtered
 * or original path to the AndroidImagePicker singleton and finishes with RESULT_OK.
 * cameraPosition, cameraId and carmera together track which camera is open, and the camera is
 * released whenever the surface is destroyed.
 */
package com.renredex.imagepicker.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.DeviceTool;
import com.renredex.imagepicker.R;
import com.renredex.imagepicker.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Date;

import tool.ImageTool;

public class CarmeraActivity extends Activity implements View.OnClickListener {

    private LinearLayout takeLinear, takedLinear;
    private SurfaceView surfaceView;
    private ImageView takeBackImage, takeImage, takedBackImage, editTakedImage, imgConfirm, changeCarmera, showImage;
    private SurfaceHolder surfaceHolder;
    private String filePath, newfilePath;//照片路径
    private Point size, preSize;
    private Camera carmera;
    /**
     * 1 means the back camera and 0 the front one, as changeCamera sets it. It picks the rotation
     * sign, the mirroring and continuous focus.
     */
    private int  cameraPosition = 1;
    // the camera that cameraPosition names
    private int cameraId = 0;
    /**
     * Set by the orientation listener and snapped to 0, 90, 180 or 270.
     */
    private int angle = 0;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_carmer_take);
        initView();
        initEvent();
    }

    void initView(){
        takeBackImage = (ImageView) findViewById(R.id.take_back_image);
        takeImage = (ImageView) findViewById(R.id.take_image);
        takedBackImage = (ImageView) findViewById(R.id.taked_back_image);
        editTakedImage = (ImageView) findViewById(R.id.edit_taked_image);
        showImage = (ImageView) findViewById(R.id.show_image);
        imgConfirm = (ImageView) findViewById(R.id.img_confirm);
        changeCarmera = (ImageView) findViewById(R.id.change_carmera);
        takeLinear = (LinearLayout) findViewById(R.id.take_linear);
        takedLinear = (LinearLayout) findViewById(R.id.taked_linear);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                // When the surface comes back after a shot, the saved image is shown instead of
                // reopening the camera. A nonzero selIndex shows the filtered file.
                if(filePath != null){
                    showImage.setImageBitmap(BitmapFactory.decodeFile(selIndex == 0 ? filePath : newfilePath));
                    showImage.setVisibility(View.VISIBLE);
                }else{
                    initCarmera();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Releasing here frees the camera while the activity is hidden. The next
                // surfaceCreated or a retake opens it again.
                releaseCamera();
            }

        });
    }

    void initEvent(){
        takeBackImage.setOnClickListener(this);
        takeImage.setOnClickListener(this);
        takedBackImage.setOnClickListener(this);
        editTakedImage.setOnClickListener(this);
        imgConfirm.setOnClickListener(this);
        changeCarmera.setOnClickListener(this);

        orientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Only readings within 10 degrees of a right angle count. A reading of 45, for
                // example, returns early and leaves angle as it was.
                if (orientation == ORIENTATION_UNKNOWN) return;
                int targetAngle = 0;
                if ((orientation > 350 || orientation < 10)) {
                    targetAngle = 0;
                } else if ((orientation > 80 && orientation < 100)) {
                    targetAngle = 90;
                } else if ((orientation > 170 && orientation < 190)) {
                    targetAngle = 180;
                } else if ((orientation > 260 && orientation < 280)) {
                    targetAngle = 270;
                } else {
                    return;
                }
                if (angle != targetAngle) {
                    angle = targetAngle;
                }
            }
        };
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable();
        } else {
            orientationEventListener.disable();
        }
    }

    /**
     * Blocks repeat taps for 2 s, so that, for example, takePicture cannot be called again while a
     * shot is in progress.
     */
    void delayEnable(final View view) {
        view.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        if (viewId == R.id.take_back_image) {
            this.finish();

        } else if (viewId == R.id.take_image) {
            delayEnable(takeImage);
            // Only the JPEG callback is given; the raw and shutter callbacks are null.
            carmera.takePicture(null, null, new Camera.PictureCallback() {

                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    takeLinear.setVisibility(View.GONE);
                    takedLinear.setVisibility(View.VISIBLE);
                    // The file name is the current time in milliseconds, in an images folder on
                    // external storage.
                    filePath = Environment.getExternalStorageDirectory().getPath() + "/images/" + new Date().getTime() + ".png";

                    FileOutputStream fos;
                    try {
                        // Creates the images folder if it does not exist yet.
                        new File(filePath).getParentFile().mkdirs();
                        fos = new FileOutputStream(filePath);
                        fos.write(data);
                        fos.flush();

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(filePath, options);
                        // The file is downsampled to fit 720x1280 before rotating, which keeps the
                        // bitmap that createBitmap copies small.
                        int scale = ImageTool.calculateInSampleSize(options, 720, 1280);
                        options.inJustDecodeBounds = false;
                        options.inSampleSize = scale;
                        Bitmap bm0 = BitmapFactory.decodeFile(filePath, options);
                        Matrix m = new Matrix();
                        // The back camera is turned 90 degrees. The front camera is turned -90
                        // degrees and then mirrored, so the portrait photo matches the preview
                        // that was turned 90 degrees.
                        m.setRotate(cameraPosition == 1 ? 90 : -90, ((float) bm0.getWidth()) / 2, ((float) bm0.getHeight()) / 2);
                        if (cameraPosition != 1) {
                            m.postScale(-1,1);
                        }
                        Bitmap bm = Bitmap.createBitmap(bm0, 0, 0, bm0.getWidth(), bm0.getHeight(), m, true);
                        // Overwrites the captured file with the turned bitmap. If the save fails,
                        // the exception drops the shot.
                        if (!Util.saveBitmap(filePath, bm)) {
                            throw new IOException("the turned picture was not saved");
                        }

                        // Stopping the preview freezes the last frame during review. The scan
                        // makes the new file visible to the gallery.
                        camera.stopPreview();
                        Util.scanner(CarmeraActivity.this, filePath);
                    } catch (Exception e) {
                        // nothing usable was kept: the shot is dropped and the camera shoots again
                        delFile(filePath);
                        filePath = null;
                        takeLinear.setVisibility(View.VISIBLE);
                        takedLinear.setVisibility(View.GONE);
                        camera.startPreview();
                    }

                }
            });
        } else if (viewId == R.id.taked_back_image) {
            // Retake: reopens the camera if the surface callback released it, otherwise restarts
            // the preview. Both files are then deleted and selIndex is reset.
            delayEnable(takedBackImage);
            showImage.setVisibility(View.GONE);
            takeLinear.setVisibility(View.VISIBLE);
            takedLinear.setVisibility(View.GONE);
            if(carmera == null){
                initCarmera();
            }else{
                carmera.startPreview();
            }
            deleteFile();
        } else if (viewId == R.id.edit_taked_image) {
            //刷新到滤镜功能
            delayEnable(editTakedImage);
            // Sends the original path and the current filter index; the result comes back in
            // onActivityResult.
            Intent intent = new Intent(CarmeraActivity.this, ImageFilterActivity.class);
            intent.putExtra("uri", filePath);
            intent.putExtra("index", selIndex);
            startActivityForResult(intent, 0);

        } else if (viewId == R.id.img_confirm) {
            // Disabled at once so a second tap cannot set the path twice. The filtered file wins
            // whenever selIndex is nonzero.
            imgConfirm.setEnabled(false);
            String selFilePath = filePath;
            if (selIndex != 0) selFilePath = newfilePath;
            AndroidImagePicker.getInstance().setCurrentPhotoPath(selFilePath);
            setResult(RESULT_OK);
            finish();

        } else if (viewId == R.id.change_carmera) {
            delayEnable(changeCarmera);
            changeCamera();

        }

    }

    /**
     * Needs surfaceHolder, which surfaceCreated sets. The order is: display rotation, surface,
     * parameters, then the preview start.
     */
    void initCarmera() {
        try {
            // Opens the camera that cameraPosition last switched to, the first one at the start.
            if (carmera == null) {
                carmera = Camera.open(cameraId);// 开启Camera
            }
            if (carmera != null) {
                // Clears any one-shot preview callback left on the camera.
                carmera.setOneShotPreviewCallback(null);
                carmera.setDisplayOrientation(90);
                carmera.setPreviewDisplay(surfaceHolder);
                initCameraParam();
                carmera.startPreview();
                carmera.cancelAutoFocus();// 如果要实现连续的自动对焦，这一句必须加上
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes are fitted to the current size of surfaceView. If either list gives no match, the
     * parameters are left unchanged.
     */
    void initCameraParam() {
        Camera.Parameters params = carmera.getParameters();
        Point point = new Point(surfaceView.getWidth(), surfaceView.getHeight());
        // The best picture size and the best preview size are chosen each from its own list.
        size = DeviceTool.findBestPictureSizeValue(params.getSupportedPictureSizes(), point);
        preSize = DeviceTool.findBestPreviewSizeValue(params.getSupportedPreviewSizes(), point);
        if (preSize != null && size != null) {
            Camera.Parameters mParams = carmera.getParameters();
            mParams.setPreviewSize(preSize.x, preSize.y);
            mParams.setPictureFormat(ImageFormat.JPEG);
            mParams.set("jpeg-quality", 90);
            mParams.setPictureSize(size.x, size.y);
            if(cameraPosition == 1){
                // Continuous focus is requested only for the back camera.
                mParams.setFocusMode("continuous-picture");
            }
            setDispaly(mParams, carmera);
            carmera.setParameters(mParams);
            // Turns off the shutter sound; the Camera API may refuse this on some devices.
            carmera.enableShutterSound(false);
        }

    }

    void releaseCamera() {
        if (carmera != null) {
            carmera.release();
            carmera = null;
        }
    }

    /**
     * Build.VERSION.SDK is parsed as text. From level 8 the display is rotated through reflection;
     * below that, only the rotation parameter is set.
     */
    private void setDispaly(Camera.Parameters parameters, Camera camera) {
        if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
            setDisplayOrientation(camera, 90);
        } else {
            parameters.setRotation(90);
        }
    }

    private void setDisplayOrientation(Camera camera, int angle) {
        Method downPolymorphic;
        try {
            // Looked up by reflection. Any failure is swallowed, and the display then stays as it
            // was.
            downPolymorphic = camera.getClass().getMethod("setDisplayOrientation", new Class[] { int.class });
            if (downPolymorphic != null)
                downPolymorphic.invoke(camera, new Object[] { angle });
        } catch (Exception e1) {
        }
    }

    private OrientationEventListener orientationEventListener;
    private int selIndex = 0;

    /**
     * Searches the camera ids for the side opposite to cameraPosition. The first match replaces
     * the open camera and starts its preview and autofocus, then the loop stops. With no such
     * camera, such as a device with a single camera, nothing changes.
     */
    void changeCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = 0;
        numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if(cameraPosition == 1) {
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    if (carmera != null) {
                        carmera.stopPreview();
                        carmera.release();
                        carmera = null;
                    }
                    cameraPosition = 0;
                    cameraId = i;
                    carmera = Camera.open(i);
                    try {
                        initCameraParam();
                        carmera.setDisplayOrientation(90);
                        carmera.setPreviewDisplay(surfaceView.getHolder());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    carmera.startPreview();
                    carmera.cancelAutoFocus();// 如果要实现连续的自动对焦，这一句必须加上
                    carmera.autoFocus(null);
                    break;
                }
            } else {
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    if (carmera != null) {
                        carmera.stopPreview();
                        carmera.release();
                        carmera = null;
                    }
                    // The back camera is opened with the no-argument open; only cameraId records
                    // index i.
                    carmera = Camera.open();
                    cameraPosition = 1;
                    cameraId = i;
                    try {
                        initCameraParam();
                        carmera.setDisplayOrientation(90);
                        carmera.setPreviewDisplay(surfaceView.getHolder());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    carmera.startPreview();
                    carmera.cancelAutoFocus();// 如果要实现连续的自动对焦，这一句必须加上
                    carmera.autoFocus(null);
                    break;
                }
            }
        }
    }

    /**
     * Removes both the original and the filtered file and rescans the original path so the gallery
     * forgets it. Clearing filePath makes the next surfaceCreated reopen the camera.
     */
    void deleteFile() {
        delFile(filePath);
        delFile(newfilePath);
        Util.scanner(this, filePath);
        filePath = null;
        newfilePath = null;
        selIndex = 0;
    }

    /**
     * Accepts null and ignores the result of delete.
     */
    void delFile(String filepath) {
        if (filepath == null) {
            return;
        }
        File file = new File(filepath);
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the orientation sensor updates that initEvent enabled.
        orientationEventListener.disable();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESDULT_OK the intent holds the filtered path and the filter index. The filtered
        // image is shown over the preview and scanned.
        if (resultCode == ImageFilterActivity.RESDULT_OK) {
            newfilePath = data.getStringExtra("uri");
            selIndex = data.getIntExtra("index", 0);
            showImage.setVisibility(View.VISIBLE);
            showImage.setImageBitmap(BitmapFactory.decodeFile(newfilePath));
            Util.scanner(this, newfilePath);
        }
    }

}
