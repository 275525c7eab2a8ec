/*
 * Exposes an ImageView to React Native as KGBlurImageView that shows a blurred copy of either a
 * local image file or a bundled default avatar. The localuri prop drives everything: it picks the
 * source, decodes it, shrinks it, blurs it with FastBlurUtil and sets the result stretched over
 * the whole view.
 */
package altedex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.syletix.health.R;

import tool.FastBlurUtil;

public class KGBlurImageView extends SimpleViewManager<ImageView> {

    @Override
    public String getName() {
        return "KGBlurImageView";
    }

    @Override
    protected ImageView createViewInstance(ThemedReactContext reactContext) {
        ImageView imageView = new ImageView(reactContext);
        return imageView;
    }

    @ReactProp(name = "localuri")
    public void setUri(ImageView imageView, ReadableMap localuri) {
        String url = localuri.getString("uri");
        // An empty uri leaves the view untouched.
        if (url != null && !url.equals("")) {
            //获得Bitmap对象
            Bitmap originBitmap;
            // ud is the shrink factor and moh the value passed to doBlur; a 1000 by 800 bitmap
            // becomes 100 by 80 before blurring, so doBlur works on a hundredth of the pixels.
            int ud = 10, moh = 6;
            String gender = localuri.hasKey("gender") ? localuri.getString("gender") : null;
            // The literal default selects the bundled iconf resource when gender is F, and iconm
            // otherwise, including when gender is missing.
            if (url.equals("default")) {
                int r = R.mipmap.iconm;
                if (gender != null && gender.equals("F")) {
                    r = R.mipmap.iconf;
                }
                //用包含资源文件的Resource对象解码默认头像
                originBitmap = BitmapFactory.decodeResource(imageView.getResources(), r);
            } else {
                originBitmap = BitmapFactory.decodeFile(url);
            }
            // A path that cannot be decoded yields null and leaves the current image in place.
            if (originBitmap != null) {
                //缩小后进行模糊化
                Bitmap blurBitmap = FastBlurUtil.doBlur(
                        Bitmap.createScaledBitmap(originBitmap, originBitmap.getWidth() / ud, originBitmap.getHeight() / ud, false),
                        moh,
                        true);

                //进行缩放
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                //用ImageView展示模糊化效果
                imageView.setImageBitmap(blurBitmap);
            }

        }
    }
}
