/*
 * Hosts a page in a React Native "RCTCustomerHtmlView" WebView and keeps it in two-way contact
 * with JS. Props load HTML or a URL, call the page's setMinHeight and complete_upload functions,
 * and step back through history. The page calls into Java through the object registered as "wv".
 * Both the page callbacks and the client callbacks reply with global device events: update_title,
 * loading, back_finished, upload_image and remove_image. These events are not tied to a view id.
 * The height field is shared by every view of this manager and is pushed to the page again after
 * each load.
 */
package component;

import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class CustomerHtmlViewManager extends SimpleViewManager<WebView> {
    private ThemedReactContext context;
    /**
     * Set by the "ght" prop. It is sent to the page's setMinHeight on every page finish, so a
     * freshly loaded page gets it too.
     */
    private int height=0;
    @Override
    public String getName() {
        return "RCTCustomerHtmlView";
    }

    @Override
    protected WebView createViewInstance(ThemedReactContext reactContext) {
        context=reactContext;
        final WebView wv=new WebView(reactContext);
        WebSettings settings = wv.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Without a chrome client that makes windows, a new window opens in this view.
        settings.setSupportMultipleWindows(false);
        wv.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // A newly loaded page has lost earlier script calls, so the minimum height is
                // applied again. The page must define setMinHeight.
                view.loadUrl("javascript:setMinHeight("+height+")");
                WritableMap event = Arguments.createMap();
                // The cast works because the view was built with a ThemedReactContext, which is a
                // ReactContext.
                ReactContext reactContext = (ReactContext)view.getContext();
                event.putString("title", view.getTitle());
                // update_title carries the page title as "title". Since it is a device event,
                // every listener receives it whatever view sent it.
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("update_title", event);
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Emits "loading" with an empty map on every navigation that reaches this hook.
                // Returning the default result lets the WebView load the URL itself.
                WritableMap event = Arguments.createMap();
                ReactContext reactContext = (ReactContext)view.getContext();
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("loading", event);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        wv.setHorizontalScrollBarEnabled(true);
        wv.setVerticalScrollBarEnabled(true);
        // Page scripts reach upload_image and remove_image as window.wv.
        wv.addJavascriptInterface(new JavaScriptObject(wv), "wv");
        settings.setDefaultTextEncodingName("UTF-8"); //设置字符集
        return wv;
    }
    @ReactProp(name = "html")
    public void setHtml(WebView wv, @Nullable String html){
        // An empty or removed value leaves the current content unchanged.
        if(html!=null&&!html.equals(""))
            wv.loadData(html, "text/html; charset=UTF-8", null);
    }
    @ReactProp(name = "url")
    public void setUrl(WebView wv,String url){
        // The value must not be null, because equals is called on it. An empty string leaves the
        // view as it is.
        if(!url.equals("")){
            wv.loadUrl(url);
        }
    }
    @ReactProp(name = "finished")
    public void finished(WebView wv,String finished){
        // The string is pasted into the script as the argument, so it must be a valid JS
        // expression. For example, "1" gives complete_upload(1).
        if(!finished.equals(""))
            wv.loadUrl("javascript:complete_upload("+finished+")");
    }

    @ReactProp(name = "back")
    public void back(WebView wv,String back){

        // Goes back one history entry when there is one. Otherwise it emits back_finished.
        if(!back.equals("")){
            if(wv.canGoBack()){
                wv.goBack();
            }else{
                WritableMap event = Arguments.createMap();
                ReactContext reactContext = (ReactContext)wv.getContext();
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("back_finished", event);
            }

        }
    }

    @ReactProp(name = "ght")
    public void ght(WebView wv,String ght){
        if(!ght.equals("")){
            // The value must be an integer string, or parseInt throws NumberFormatException. For
            // example, "600" stores 600 and calls setMinHeight(600).
            height=Integer.parseInt(ght);
            wv.loadUrl("javascript:setMinHeight("+height+")");
        }
    }

    private class JavaScriptObject
    {
        private WebView webview;
        JavaScriptObject(WebView wv){
            webview=wv;
        }
        @JavascriptInterface//sdk17版本以上加上注解
        public void upload_image()
        {
            WritableMap event = Arguments.createMap();
            ReactContext reactContext = (ReactContext)webview.getContext();
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("upload_image", event);
        }

        @JavascriptInterface//sdk17版本以上加上注解
        public void remove_image(String imgnm)
        {
            WritableMap event = Arguments.createMap();
            // The page's string is passed through unchanged as "name".
            event.putString("name", imgnm);
            ReactContext reactContext = (ReactContext)webview.getContext();
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("remove_image", event);
        }
    }
}
