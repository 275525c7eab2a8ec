/*
 * Lets JavaScript show and hide a loading dialog through a native module named KGToast. Each
 * showLoading call first dismisses the dialogs it has shown before. It then opens a new wait
 * dialog on the current activity and records it in dialogList, which hideLoading walks through to
 * dismiss them.
 */
package modulenew;

import android.app.Dialog;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import com.renredex.imagepicker.DialogThridUtils;

import java.util.ArrayList;
import java.util.List;

public class KGToastModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext context;
    private List<Dialog> dialogList;
    private Dialog dialog;

    public KGToastModule(ReactApplicationContext reactContext){
        super(reactContext);
        context = reactContext;
        dialogList = new ArrayList<Dialog>();
    }

    @Override
    public String getName() {
        return "KGToast";
    }


    @ReactMethod
    public void showLoading(String content){
        hidenDialog();
        dialog = DialogThridUtils.showWaitDialog(getCurrentActivity(), content, true, true);
        dialogList.add(dialog);
    }

    @ReactMethod
    public void hideLoading(){
       hidenDialog();
    }

    /**
     * Dismisses every dialog recorded so far. Entries stay in the list after dismissal, so later
     * calls dismiss them again.
     */
    void hidenDialog(){
        for(Dialog item : dialogList){
            item.dismiss();
        }
    }
}
