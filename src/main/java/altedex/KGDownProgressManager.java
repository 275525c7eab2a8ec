/*
 * Exposes a DownProgress view to React Native as KGDownProgress. Its progress can be set in two
 * ways: through the progress prop, or by dispatching the changePercent command with the value as
 * its first argument, which changes progress without a prop update.
 */
package altedex;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

import view.DownProgress;

/**
 * 下载组件
 */
public class KGDownProgressManager extends SimpleViewManager<DownProgress> {

    /**
     * Command id sent from JavaScript under the name changePercent; receiveCommand matches on it.
     */
    private static final int COMMAND_CHANGE = 0;
    private static final String COMMAND_CHANGE_PERCENT = "changePercent";

    @Override
    public String getName() {
        return "KGDownProgress";
    }

    @Override
    protected DownProgress createViewInstance(ThemedReactContext reactContext) {
        DownProgress downProgress = new DownProgress(reactContext);
        return downProgress;
    }


    @ReactProp(name = "progress")
    public void setProgress(DownProgress downProgress, float progress) {
        downProgress.setProgress(progress);
    }



    /**
     *  让出一个方法上传进度值进来
     */
    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(
                COMMAND_CHANGE_PERCENT,
                COMMAND_CHANGE);
    }
    @Override
    public void receiveCommand(DownProgress root, int commandId, @Nullable ReadableArray args) {
        switch (commandId) {
            case COMMAND_CHANGE :
                // Reads only the first argument, as a double; extra arguments are ignored and
                // unknown command ids do nothing.
                double percent = args.getDouble(0);
                root.setProgress(percent);
                break;
            default:
        }
    }
}
