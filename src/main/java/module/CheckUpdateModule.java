/*
 * Lets JavaScript ask a version endpoint whether the installed app needs updating and, on request,
 * start the download dialog. Both exported methods send the local versionName as the vsn parameter
 * from a background AsyncTask, then parse the reply on the UI thread. onHostResume caches the
 * activity, its display and a new UpdateManager, and getLocalVersion and Update read those fields,
 * so they depend on a resume having happened first. checkUpdate only reports the version code,
 * while Update acts on it and reports nothing back.
 */
package module;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import helper.HttpClientAndroid;
import helper.UpdateManager;

import interfaced.IUploadListner;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateModule extends ReactContextBaseJavaModule implements LifecycleEventListener,IUploadListner {
	private Activity currentActivity;
	private Display display;
	private Context context;
	private UpdateManager update;
	private boolean isMustUpdate=false;

	public CheckUpdateModule(ReactApplicationContext reactContext) {
		super(reactContext);
		context=reactContext;
		// Registering here is what makes onHostResume fill currentActivity, display and update
		// before the exported methods use them.
		reactContext.addLifecycleEventListener(this);
	}

	@Override
	public String getName() {
		return "CheckUpdateModule";
	}
	@ReactMethod
	public void checkUpdate( final Promise promise) {

		
		// doInBackground returns null; the HTTP reply reaches the UI thread as a progress value
		// instead, and the promise is settled there.
		new AsyncTask<String, String, Double>() {
			@Override
			protected Double doInBackground(String... strings) {
				String  res=post();
				publishProgress(res);
				return null;
			}
			@Override
			protected void onProgressUpdate(String... values) {
				try {
					JSONObject obj = new JSONObject(values[0]);
					JSONObject version =new JSONObject(obj.getString("data"));
					
					// Example: ver "1" resolves "1" and marks the update as mandatory; "2" and "3"
					// resolve themselves with the flag cleared; any other value, such as "5",
					// resolves "4" and leaves the flag as it was.
					if(version.getString("ver").equals("1")){
						isMustUpdate=true;
	                    promise.resolve("1");
					}else if (version.getString("ver").equals("2")){
						isMustUpdate=false;
	                    promise.resolve("2");

					}else if (version.getString("ver").equals("3")){
						isMustUpdate=false;
	                    promise.resolve("3");

					}else{
	                    promise.resolve("4");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					promise.reject("exception", e.getMessage());
				}
			}
			String post(){
		         String version=getLocalVersion();
				String res=HttpClientAndroid.sendGet("http://www.update-server.example/api_v2/mem/get_health_version","vsn="+version);
				return res;
			}
		}.execute("");
	}
	

	@ReactMethod
	public void Update() {
		new AsyncTask<String, String, Double>() {
			@Override
			protected Double doInBackground(String... strings) {
				String  res=post();
				publishProgress(res);
				return null;
			}
			@Override
			protected void onProgressUpdate(String... values) {
				try {
					JSONObject obj = new JSONObject(values[0]);
					JSONObject version =new JSONObject(obj.getString("data"));

					// The APK address is built from the reply's version field, so a version of 2.1
					// gives a file name ending in than2.1.apk.
					String  downUrl ="https://www.update-server.example/app_down/than"+version.getString("version")+".apk";
					// The dialog width is the display width less 70 pixels; display is only set
					// once onHostResume has found an activity.
					final int mwidth=  display.getWidth()-70;

					// Versions 1, 2 and 3 take identical paths: checkUpdateInfo gets the URL and
					// width, and its callback opens the download dialog. Any other ver does
					// nothing.
					if(version.getString("ver").equals("1")){
						isMustUpdate=false;
						update.checkUpdateInfo(downUrl,mwidth, 0,CheckUpdateModule.this,new UpdateManager.IDownCallback() {
							@Override
							public void handler() {
								update.showDownloadDialog(mwidth, 0,CheckUpdateModule.this);
							}
						});
					}else if (version.getString("ver").equals("2")){
						isMustUpdate=false;
						update.checkUpdateInfo(downUrl,mwidth, 0,CheckUpdateModule.this,new UpdateManager.IDownCallback() {
							@Override
							public void handler() {
								update.showDownloadDialog(mwidth, 0,CheckUpdateModule.this);
							}
						});
					}else if (version.getString("ver").equals("3")){
						isMustUpdate=false;
						update.checkUpdateInfo(downUrl,mwidth, 0,CheckUpdateModule.this,new UpdateManager.IDownCallback() {
							@Override
							public void handler() {
								update.showDownloadDialog(mwidth, 0,CheckUpdateModule.this);
							}
						});
					}

				} catch (JSONException e) {
					// There is no promise here, so a parse error is only logged.
					e.printStackTrace();
				}
			}
			String post(){
				String version=getLocalVersion();
				String res=HttpClientAndroid.sendGet("https://www.update-server.example/api_v2/mem/get_health_version","vsn="+version);
				return res;
			}
		}.execute("");
	}

	@Override
	public void onHostResume() {
		currentActivity = getCurrentActivity();
		if (currentActivity != null) {
			WindowManager windowManager = currentActivity.getWindowManager();
			display = windowManager.getDefaultDisplay();
			update=new UpdateManager(currentActivity);
		}else{
			// Without an activity, the cached fields keep whatever an earlier successful resume
			// stored.
			Toast.makeText(context,"activity is null",Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onHostPause() {
	}
	@Override
	public void onHostDestroy() {
	}

	/**
	 * Any exception, including one raised while currentActivity is still unset, leaves the version
	 * at its initial value.
	 */
	String getLocalVersion(){
		String version="";
		try {
			PackageManager manager = currentActivity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(currentActivity.getPackageName(), 0);
		    version = info.versionName;
		} catch (Exception e) {
		}
		return version;
	}


	public void handler(){

	}


}
