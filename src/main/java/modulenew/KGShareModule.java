/*
 * Shares text, a title, a link and an optional image through the Umeng social SDK as the
 * JavaScript module SharePlatformModule. share builds a ShareAction on the UI thread, picks the
 * platform by matching platform_type against a fixed name table and picks an image builder by
 * img_type. It then resolves or rejects the promise through ShareListener. The module also
 * registers for activity results and forwards them to UMShareAPI.
 */
package modulenew;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class KGShareModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    private ReactApplicationContext context;

    public KGShareModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
        reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return "SharePlatformModule";
    }

    @ReactMethod
    public void share(final String platform_type, final String title, final String content, final String img_src, final String img_type, final String link_src, final Promise promise) {

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareAction share = new ShareAction(getCurrentActivity());
                // The arrays are parallel, so index i of types selects index i of mediaes;
                // weixin_circle, for example, picks WEIXIN_CIRCLE. An unknown platform_type sets
                // no platform.
                SHARE_MEDIA[] mediaes = new SHARE_MEDIA[]{SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
                String[] types = new String[]{"sina","weixin","weixin_circle","qq","qzone"};

                for(int i = 0 ;i<types.length;i++){
                    if(types[i].equals(platform_type)){
                        share.setPlatform(mediaes[i]);
                    }
                }

                share.setCallback(new ShareListener(promise));

                share.withText(content);
                share.withTitle(title);
                share.withTargetUrl(link_src);
                // NONE or an unknown img_type gives null, and the share goes out without media.
                UMImage image = getImage(img_src,img_type);

                if(image!=null)
                   share.withMedia(image);

                share.share();
            }
        });
    }

    /**
     * Same positional lookup as for platforms: NONE, URI and LOCAL map to the three builders below
     * in that order.
     */
    UMImage getImage(String imgsrc,String imgtyp){
        String[] types = new String[]{"NONE","URI","LOCAL"};
        GenerateImage[] handler = new GenerateImage[]{new NoneImage(),new URIImage(),new LOCALImage()};
        for(int i = 0 ;i<types.length;i++){
            if(types[i].equals(imgtyp)){
                return handler[i].handler(imgsrc);
            }

        }

        return null;

    }

    /**
     * onCancel neither resolves nor rejects, so a cancelled share leaves the promise pending.
     */
    class ShareListener implements UMShareListener{

        private Promise promise ;

        public ShareListener(Promise promise) {
            this.promise = promise;
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            promise.resolve("");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            promise.reject("exception",throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    }

    interface GenerateImage{
        UMImage handler(String img_src);
    }

    class NoneImage implements GenerateImage{

        @Override
        public UMImage handler(String img_src) {
            return null;
        }
    }

    class URIImage implements GenerateImage{

        @Override
        public UMImage handler(String img_src) {
            // The address string is handed to the SDK as is, to be loaded there.
            UMImage image = new UMImage(getCurrentActivity(),img_src);

            return image;
        }
    }

    class LOCALImage implements GenerateImage{

        @Override
        public UMImage handler(String img_src) {
            // Decodes the file at img_src into a bitmap; BitmapFactory.decodeFile returns null
            // when the file cannot be decoded.
            UMImage image = new UMImage(getCurrentActivity(), BitmapFactory.decodeFile(img_src));
            return image;
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The SDK instance is looked up through the current activity rather than the activity
        // argument.
        UMShareAPI.get(getCurrentActivity()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @ReactMethod
    public void shareData(Promise promise){
            // Resolves with the fixed string 123 and does nothing else.
            promise.resolve("123");
    }
}
