/*
 * A React Native view manager registered under a fixed name; each instance is built by inflating
 * the shimmer layout with no parent, so the view stays detached until React Native adds it.
 */
package altedex;

import android.view.View;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.syletix.health.R;

public class KGdemo extends SimpleViewManager<View> {


    @Override
    public String getName() {
        return "KGdemo";  //对js暴露的当前视图管理器的名称
    }

    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        //加载shimmer_layout布局并返回视图
        View view = View.inflate(reactContext, R.layout.shimmer_layout, null);
        return view;
    }
}
