/*
 * Shows a remote image in a React Native "RCTCacheImage" view. Each "source" update first puts a
 * placeholder into the view, then hands the "uri" to Universal Image Loader, which caches the
 * result in memory and on disk. The placeholder is read one of two ways. In a debuggable build the
 * "placeholderImage" string is parsed as a URI. Otherwise it is looked up as a drawable resource
 * by name. setSource reads the context field, which holds whichever view was created most
 * recently.
 */
package component;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syletix.health.R;

import tool.LogUtils;

public class CacheImageViewManager extends SimpleViewManager<ImageView> {
    /**
     * Overwritten by every createViewInstance call, so all views from this manager share the
     * latest context.
     */
    private Context context;
    private ImageView imageView;
    @Override
    public String getName() {
        return "RCTCacheImage";
    }

    @Override
    protected ImageView createViewInstance(ThemedReactContext reactContext) {
        context=reactContext;
        imageView = new ImageView(reactContext);
        // CENTER keeps the image at its own size, centered, with no scaling.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        return imageView;
    }
    @ReactProp(name = "source")
    public void setSource(ImageView imageView, ReadableMap source){
        // The debuggable check decides whether the same placeholder string is treated as a URI or
        // as a drawable resource name.
        if (LogUtils.isApkDebugable(context)){
            imageView.setImageURI(Uri.parse(source.getString("placeholderImage")));
        }else{
            ResourceDrawableIdHelper helper = ResourceDrawableIdHelper.getInstance();
            int resId = helper.getResourceDrawableId(context,source.getString("placeholderImage"));
            imageView.setImageResource(resId);
        }
        // Loading, an empty URI and a failed load all show the same default_info image. Each
        // download also waits 1000 ms before it starts.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_info)//图片加载等待
                .showImageForEmptyUri(R.mipmap.default_info)//图片Uri为空
                .showImageOnFail(R.mipmap.default_info)//图片加载失败显示图片
                .resetViewBeforeLoading(false)//设置图片在加载前是否重置、复位
                .delayBeforeLoading(1000)//下载图片前延迟
                .cacheInMemory(true)//缓存到内存
                .cacheOnDisk(true)//缓存到sd卡
                .build();
        ImageLoader.getInstance().displayImage(source.getString("uri"),imageView,options);
    }
}
