/*
 * Shares text, a link and an optional image through the Umeng share SDK. share maps the JS
 * platform string to a SHARE_MEDIA value and picks an image builder by img_type, using parallel
 * arrays of keys and GenerateImage handlers. It reports back through ShareListener, which invokes
 * the JS success callback or failed callback. The module registers with JS under the name returned
 * by getName.
 */
package module;

import android.graphics.BitmapFactory;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class SharePlantformModule extends ReactContextBaseJavaModule {
    public SharePlantformModule(ReactApplicationContext reactContext) {
      super(reactContext);
    }

    @Override
    public String getName() {
        return "SharePl1111atformModule";
    }

    @ReactMethod
    public void demodemo(){
    }

    @ReactMethod
    public void share(String plantform_type, String title, String content, String img_src, String img_type, String link_src, final  Callback success,final Callback  failed){
        final ShareAction  share = new ShareAction(getCurrentActivity());
        // array and arr are parallel, so "qq" at index 3 selects SHARE_MEDIA.QQ. An unknown string
        // sets no platform.
        SHARE_MEDIA[]  array={SHARE_MEDIA.SINA,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE};
        String[]  arr={"sina","weixin","weixin_circle","qq","qzone"};
        for(int i=0;i<arr.length;i++){
            if(arr[i].equals(plantform_type)){
                share.setPlatform(array[i]);
            }
        }

        // ShareListener invokes success on a result and failed on an error.
        share.setCallback(new ShareListener(success,failed));

        share.withText(content);
        share.withTitle(title);
        share.withTargetUrl(link_src);
        UMImage  shareImg=getImage(img_src, img_type);
        if(shareImg != null){
            share.withMedia(shareImg);
        }
        share.share();

    }

    /**
     * r and handler are parallel. "NONE" gives no image, "URI" builds the image from img_src as a
     * string, and "LOCAL" decodes the file at img_src. Any other type returns null, and share then
     * goes out without media.
     */
    UMImage  getImage(String imgsrc,String  imgtyp){
        String[] r = new String[]{"NONE","URI","LOCAL"};
        GenerateImage[] handler = new GenerateImage[]{new NoneImage(),new URIImage(),new LOCALImage()};
        UMImage  shareImg=null;
        for(int i=0;i< r.length;i++) {
            if (r[i].equals(imgtyp)) {
                shareImg = handler[i].handler(imgsrc);
                return shareImg;
            }
        }
        return shareImg;
    }

    @ReactMethod
    public void shareData(Promise  promise){
        promise.resolve("123");
    }

    interface  GenerateImage{
        UMImage  handler(String  img_src);
    }

    class  NoneImage implements GenerateImage {
        @Override
        public UMImage handler(String img_src) {
            return null;
        }
    }

    class  URIImage implements GenerateImage{
        @Override
        public UMImage handler(String img_src) {
            return new UMImage(getCurrentActivity(),img_src);
        }
    }

    class  LOCALImage implements GenerateImage{
        @Override
        public UMImage handler(String img_src) {
            // BitmapFactory.decodeFile returns null when the file cannot be read or decoded.
            return new UMImage(getCurrentActivity(), BitmapFactory.decodeFile(img_src));
        }
    }

    class  ShareListener implements UMShareListener{
        private  Callback success;
        private  Callback failed;

        public  ShareListener(Callback  success,Callback  failed){
            this.success=success;
            this.failed = failed;
        }

        public void onResult(SHARE_MEDIA share_media) {
            success.invoke();
        }

        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            failed.invoke();
        }

        /**
         * A cancelled share invokes neither callback, so JS gets no reply.
         */
        public void onCancel(SHARE_MEDIA share_media) {
        }
    }
}
