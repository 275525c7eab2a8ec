/*
 * Hosts HTML in a React Native "RCTHtmlView" WebView and reports back through direct events on the
 * view. Most events go out as "topChange" with a "type" field. OnClickATag is sent for links that
 * do not start with "http", onPageFinished after each load, and OnHeightChange with the page
 * height. Load failures go out as "error". After each load, injected script measures the html
 * element's scrollHeight and passes it to the "HTMLOUT" object. The scrollY prop calls the page's
 * setScroll, using the height stored from the screenHeight prop.
 */
package component;

import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import tool.Utils;

public class HtmlViewManager extends SimpleViewManager<WebView> {
    private ThemedReactContext context;
    /**
     * Written by the screenHeight prop and used as the first argument to setScroll. It is shared
     * by every view of this manager.
     */
    private int height;

    @Override
    public String getName() {
        return "RCTHtmlView";
    }

    @Override
    protected WebView createViewInstance(ThemedReactContext reactContext) {
        context=reactContext;
        final WebView wv=new WebView(reactContext);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setHorizontalScrollBarEnabled(false);
        wv.setVerticalScrollBarEnabled(false);
        wv.addJavascriptInterface(new JavaScriptInterface(wv), "HTMLOUT");
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs starting with "http", which covers "https" too, load normally. Anything
                // else is reported as OnClickATag and not loaded, because the method returns true.
                // For example, "mailto:a" produces an event whose href is "mailto:a".
                if(url.indexOf("http")==0)
                    return super.shouldOverrideUrlLoading(view, url);
                WritableMap event = Arguments.createMap();

                event.putString("type","OnClickATag");
                event.putString("href",url);
                ReactContext reactContext = (ReactContext)wv.getContext();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(wv.getId(), "topChange", event);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                int con=view.getContentHeight();
                // Has the page report its full scrollHeight through HTMLOUT.getContentHeight,
                // which turns it into an OnHeightChange event.
                wv.loadUrl("javascript:window.HTMLOUT.getContentHeight(document.getElementsByTagName('html')[0].scrollHeight);");
                // Calls the page's setScroll with fixed arguments 500 and 0. The page must define
                // that function.
                wv.loadUrl("javascript:setScroll(500,0)");
                WritableMap event = Arguments.createMap();

                event.putString("type", "onPageFinished");
                ReactContext reactContext = (ReactContext) view.getContext();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), "topChange", event);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                WritableMap event = Arguments.createMap();
                // The payload's "error" value is always empty, so only the event name signals the
                // failure.
                event.putString("error", "");
                ReactContext reactContext = (ReactContext) view.getContext();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), "error", event);
            }
        });
        return wv;
    }
    @ReactProp(name = "html")
    public void setHtml(WebView wv, @Nullable String html){
        wv.loadData(html, "text/html; charset=UTF-8", null);
    }
    @ReactProp(name = "url")
    public void setUrl(WebView wv,String url){
        // Before each load it empties the cache, including disk files, the form data, the history
        // and any find matches.
        wv.clearCache(true);
        wv.clearFormData();
        wv.clearHistory();
        wv.clearMatches();
        wv.loadUrl(url);
    }

    @ReactProp(name = "scrollY")
    public void scrollY(WebView wv,String scrollY){
        // The scrollY string is pasted into the script as is, after the stored height. For
        // example, height 800 and "120" give setScroll(800,120).
        wv.loadUrl("javascript:setScroll("+height+","+scrollY+")");
    }

    @ReactProp(name = "screenHeight")
    public void screenHeight(WebView wv,int screenHeight){
       height=screenHeight;
    }

    private class JavaScriptObject
    {
        private WebView webview;
        JavaScriptObject(WebView wv){
            webview=wv;
        }
        @JavascriptInterface//sdk17版本以上加上注解
        public void setHeight(int height)
        {
            // Emits OnHeightChange with the height in pixels as a string, even though a dp value
            // is computed.
            float scale = Utils.px2dp(context,height);
            WritableMap event = Arguments.createMap();
            event.putString("type", "OnHeightChange");
            event.putString("height",String.valueOf(height));
            ReactContext reactContext = (ReactContext)webview.getContext();
            reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(webview.getId(), "topChange", event);
        }
    }

    /**
     * run emits the same OnHeightChange event as getContentHeight, passing the string through as
     * given.
     */
    private class HeightGetter {
        private WebView webView;
        public HeightGetter(WebView webView) {
            this.webView = webView;
        }

        @JavascriptInterface
        public void run(final String height)
        {
            WritableMap event = Arguments.createMap();
            event.putString("type","OnHeightChange");
            event.putString("height", String.valueOf(height));
            ReactContext reactContext = (ReactContext)webView.getContext();
            reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(webView.getId(), "topChange", event);
        }
    }


    /**
     * Registered as "HTMLOUT" in createViewInstance. Its method is called from the script injected
     * in onPageFinished.
     */
    class JavaScriptInterface {
        private WebView webView;
        public JavaScriptInterface(WebView webView) {
            this.webView = webView;
        }

        @JavascriptInterface
        public void getContentHeight(final String value) {
            if (value != null) {
                // A value that is not an integer string, such as "12.5", throws here before any
                // event is sent. Otherwise the original string is sent as the height.
                Integer intValue = Integer.parseInt(value);
                WritableMap event = Arguments.createMap();
                event.putString("type","OnHeightChange");
                event.putString("height", String.valueOf(value));
                ReactContext reactContext = (ReactContext)webView.getContext();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(webView.getId(), "topChange", event);
            }
        }
    }
}
