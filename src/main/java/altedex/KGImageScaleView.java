/*
 * Loads an image file from disk into a PhotoView. The view fits the image centred and requests
 * immersive full-screen system UI. The uri prop looks up a file named by the uri's hash code in
 * the directory given by FileUtils for "images", while imageUrl takes a file path directly. Both
 * decode in two passes: the first reads only the bounds, the second decodes with a sample size
 * that ImageTool computes against 720 by 1280. A missing file or any exception leaves the previous
 * image in place.
 */
package altedex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.io.File;

import tool.FileUtils;
import tool.ImageTool;

import view.PhotoView;

public class KGImageScaleView extends SimpleViewManager<PhotoView> {



    @Override
    public String getName() {
        return "KGImageScaleView";
    }

    @Override
    protected PhotoView createViewInstance(ThemedReactContext reactContext) {
        PhotoView view=new PhotoView(reactContext);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // These flags hide the navigation and status bars and lay the content out behind them,
        // with immersive mode keeping the bars hidden after user interaction.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN
                |View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE);
        return view;
    }

    @ReactProp(name = "uri")
    public void setUri(PhotoView view, String uri) {
        try {
            FileUtils fileUtils=new FileUtils("images");
            // The file name is the decimal hash code appended directly to the directory path, so
            // the uri "a" (hash 97) maps to getFilePath() + "97"; a null uri throws here and is
            // caught below.
            String path=fileUtils.getFilePath()+uri.hashCode();
            File file=new File(path);
            if (file.exists()){
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills
                // outWidth and outHeight, which the sample-size calculation reads.
                options.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                int scale= ImageTool.calculateInSampleSize(options,720,1280);
                options.inJustDecodeBounds = false;
                // A sample size of 4 decodes a 2880 by 5120 image at 720 by 1280, one pixel in
                // sixteen.
                options.inSampleSize=scale;
                Bitmap res=BitmapFactory.decodeFile(path,options);
                view.setImageDrawable(new BitmapDrawable(res));
            }
        }catch (Exception e){

        }


    }

    @ReactProp(name = "imageUrl")
    public void setImageUrl(PhotoView view, String imageUrl) {
        try {
            // The prop value is used as the file path as given, so a path that doesn't exist
            // leaves the image unchanged.
            File file=new File(imageUrl);
            if (file.exists()){
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactory.decodeFile(imageUrl, options);
                int scale= ImageTool.calculateInSampleSize(options,720,1280);
                options.inJustDecodeBounds = false;
                options.inSampleSize=scale;
                Bitmap res=BitmapFactory.decodeFile(imageUrl,options);
                view.setImageDrawable(new BitmapDrawable(res));
            }
        }catch (Exception e){

        }
    }
}
