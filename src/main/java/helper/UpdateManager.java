/*
 * Shows a confirm dialog for a new version and, on a separate call, a progress dialog that writes
 * the APK to a fixed file, installs it and then notifies the caller. checkUpdateInfo must run
 * first, since it stores the url that download later reads. Every dialog step is posted with
 * runOnUiThread, so download callbacks may arrive on any thread. The static isDown flag is set
 * when a download begins and cleared in finish on success, on failure and when a thrown exception
 * is caught.
 */
package helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;

import constant.Cons;
import interfaced.IUploadListner;
import tool.DownService;
import tool.HttpTool;

/**
 * The update prompt, and the download dialog that fetches the new APK and installs it.
 */
public class UpdateManager {

    /**
     * True while an APK is being downloaded, here or in DownService.
     */
    public static boolean isDown = false;

    /**
     * Run when the user accepts the update prompt.
     */
    public interface IDownCallback {
        void handler();
    }

    private Activity activity;
    /**
     * Empty until checkUpdateInfo sets it; download reads whatever the latest call stored.
     */
    private String apkUrl = "";
    /**
     * A fixed name, so each download overwrites the previous APK.
     */
    private final String savePath = Cons.BASEPATH + "down.apk";

    public UpdateManager(Activity activity) {
        this.activity = activity;
    }

    //提示有新版本，确认后回调callback
    public void checkUpdateInfo(String apkUrl, final int width, final int height, IUploadListner listener, final IDownCallback callback) {
        // Stored before the dialog is posted, so a later showDownloadDialog fetches this url.
        this.apkUrl = apkUrl;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle("发现新版本")
                        .setMessage("是否立即更新？")
                        .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (callback != null) {
                                    callback.handler();
                                }
                            }
                        })
                        .setNegativeButton("以后再说", null)
                        .show();
                // Sized after show(), once the dialog has its window.
                setSize(dialog, width, height);
            }
        });
    }

    //显示下载进度，下载完成后安装，再回调listener
    public void showDownloadDialog(final int width, final int height, final IUploadListner listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ProgressDialog dialog = new ProgressDialog(activity);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setTitle("正在下载");
                // Not cancelable, so the dialog closes only through finish.
                dialog.setCancelable(false);
                dialog.show();
                setSize(dialog, width, height);
                download(dialog, listener);
            }
        });
    }

    private void download(final ProgressDialog dialog, final IUploadListner listener) {
        final File file = new File(savePath);
        try {
            isDown = true;
            // If opening the output stream or starting the download throws, the catch below closes
            // the dialog and clears isDown.
            HttpTool.downLoadDataThread(apkUrl, new FileOutputStream(file), new HttpTool.IDownCallbak() {
                // Sum of the counts passed to process, with negative counts treated as 0; copied
                // into read because the UI runnable needs a final value.
                private int hasRead = 0;

                @Override
                public void process(final int fileSize, int numRead) {
                    hasRead += Math.max(numRead, 0);
                    final int read = hasRead;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A negative file size is shown as a maximum of 0.
                            dialog.setMax(Math.max(fileSize, 0));
                            dialog.setProgress(read);
                        }
                    });
                }

                @Override
                public void success() {
                    // Install and listener run only after the dialog is dismissed, in that order,
                    // on the UI thread.
                    finish(dialog, new Runnable() {
                        @Override
                        public void run() {
                            DownService.installApk(file, activity);
                            if (listener != null) {
                                listener.handler();
                            }
                        }
                    });
                }

                @Override
                public void fail(String msg) {
                    finish(dialog, null);
                }

                @Override
                public boolean isrun() {
                    // Returns true on every check, so nothing here asks the download to stop.
                    return true;
                }
            }, 0L);
        } catch (Exception e) {
            finish(dialog, null);
        }
    }

    private void finish(final ProgressDialog dialog, final Runnable then) {
        // Cleared at once, before the dismiss is posted to the UI thread.
        isDown = false;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                if (then != null) {
                    then.run();
                }
            }
        });
    }

    private static void setSize(AlertDialog dialog, int width, int height) {
        // A height of 0 or less means wrap content, e.g. -1 gives WRAP_CONTENT; the width is
        // applied as given.
        dialog.getWindow().setLayout(width, height > 0 ? height : WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
