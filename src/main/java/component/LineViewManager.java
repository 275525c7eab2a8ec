package component;

import android.graphics.Color;
import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.ArrayList;
import java.util.List;

import view.HomeDiagram;

public class LineViewManager extends SimpleViewManager<HomeDiagram> {
    @Override
    public String getName() {
        return "RCTLineView";
    }

    @Override
    protected HomeDiagram createViewInstance(ThemedReactContext themedReactContext) {
        HomeDiagram homeDiagram=new HomeDiagram(themedReactContext);
        homeDiagram.setClickable(false);
        // The first color is opaque white, followed by three white shades with alpha 100, 45 and
        // 10 out of 255.
        homeDiagram.setColor(0xFFFFFFFF,new int[]{Color.argb(100, 255, 255, 255),Color.argb(45, 255, 255, 255),Color.argb(10, 255, 255, 255)});
        return homeDiagram;
    }

    @ReactProp(name = "mwidth")
    public void setWidth(HomeDiagram diagram,@Nullable String mwidth){
        // mwidth must be a numeric string, because Float.parseFloat throws on anything else.
        diagram.setWidth(Float.parseFloat(mwidth));
    }

    @ReactProp(name = "data")
    public void setData(HomeDiagram diagram,@Nullable ReadableArray array){
        // The values are copied into a new list of ints in the same order, so an empty array gives
        // an empty list. A removed value leaves the diagram as it is.
        if(array==null){
            return;
        }
        List<Integer> mlist=new ArrayList<Integer>();
        for(int i=0;i<array.size();i++){
            mlist.add(array.getInt(i));
        }
        diagram.setSource(mlist);
    }
}
