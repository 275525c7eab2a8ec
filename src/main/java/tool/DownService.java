/*
 * Background service that downloads an update package to a fixed file on external storage, shows
 * progress in a notification and then opens the system installer. onStartCommand reads the uri
 * extra, opens the target file and hands the stream to HttpTool.downLoadDataThread. The
 * worker-thread callbacks of that download post messages to handler, so notifications are updated
 * on the thread that created the service. The static UpdateManager.isDown flag is set while a
 * download runs and cleared on success, on failure or when the file cannot be opened.
 * getFileIntent builds the install intent and takes the MIME type from the file extension.
 */
package tool;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.syletix.health.R;

import helper.UpdateManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownService extends Service {

    private static final int DOWN_OK = 0;
    private static final int PROGRESS = 1;
    private static final int ERROR = 2;
    private NotificationManager mNotificationManager;
    private String uri = "";
    /**
     * Every download writes to this same path, down.apk at the root of external storage.
     */
    private String baseUri = Environment.getExternalStorageDirectory().getAbsolutePath() + "/down.apk";
    /**
     * hasread is the byte total already shown in the notification, and mread collects chunk sizes
     * until the next update.
     */
    private int hasread = 0;
    private int mread = 0;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate(){
        super.onCreate();
        initData();
    }

    void initData(){
        mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Creates an empty file if none exists. An IOException here is only logged, and
        // onStartCommand still tries to open the file.
        File file = new File(baseUri);
        if(!file.exists()){
            try {
                file.createNewFile();
            }catch(IOException es){
                es.printStackTrace();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null){
            uri = intent.getStringExtra("uri");
             if(uri != null){
                 File file = new File(baseUri);
                 try{
                     // Opening without append truncates any earlier download. HttpTool closes this
                     // stream when the transfer ends normally.
                     final FileOutputStream fileOutputStream = new FileOutputStream(file);
                     UpdateManager.isDown = true;
                     // These callbacks run on HttpTool's worker thread, so they only post messages
                     // to handler. Passing 0 as the start offset requests the whole file without a
                     // Range header.
                     HttpTool.downLoadDataThread(uri, fileOutputStream, new HttpTool.IDownCallbak() {
                         @Override
                         public void success() {
                             UpdateManager.isDown = false;
                             Message message = new Message();
                             message.what = DOWN_OK;
                             handler.sendMessage(message);
                             // The intent carries FLAG_ACTIVITY_NEW_TASK, which a service needs in
                             // order to start an activity.
                             installApk(new File(baseUri), DownService.this);
                         }

                         @Override
                         public boolean isrun() {
                             // This always returns true, so the transfer is never cut short, and
                             // success follows the read loop unless an exception occurs.
                             return true;
                         }

                         @Override
                         public void fail(String msg) {
                            UpdateManager.isDown = false;
                             Message message = new Message();
                             message.what = ERROR;
                             handler.sendMessage(message);
                         }

                         @Override
                         public void process(int fileSize, int hasRead) {
                             Message message = new Message();
                             message.what = PROGRESS;
                             Bundle bundle = new Bundle();
                             bundle.putInt("total", fileSize);
                             bundle.putInt("hasread", hasRead);
                             message.setData(bundle);
                             handler.sendMessage(message);
                         }
                     }, 0L);
                 }catch(FileNotFoundException s){
                     UpdateManager.isDown = false;
                     s.printStackTrace();
                 }

            }
        }
        return super.onStartCommand(intent, flags, startId);
    }



    /**
     * Created during construction, so the handler is bound to the looper of the thread that builds
     * the service, and every notification update happens on that thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DOWN_OK) {
               notifyContent("KG运动下载完成");
            }else if (msg.what == PROGRESS) {
                Bundle bundle = msg.getData();
                int total = bundle.getInt("total");
                int has = bundle.getInt("hasread");
                mread += has;
                // With 1024-byte chunks, mread reaches 1048576 after 1024 messages. That amount
                // moves into hasread, mread restarts at 0 and the bar advances by one megabyte.
                // Bytes still held in mread when the download ends are not added.
                if(mread >= 1024*1024) {   //当下载进度超过1M的时候进行更新。
                    hasread += mread;
                    mread = 0;
                    notifyProgress("KG运动下载中...", total, hasread);
                }
            }else if(msg.what == ERROR){
                notifyContent("KG运动下载异常");
            }
        }

    };

    /**
     * Builds a determinate progress notification. max is the content length the server reported,
     * which is -1 when the server does not declare one.
     */
    void notifyProgress(String content, int max, int process){
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(DownService.this);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.logo));
        mBuilder.setContentText(content);
        mBuilder.setProgress(max,process,false);
        mBuilder.setSmallIcon(R.mipmap.logo);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);  //点击进入
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        Notification notification = mBuilder.build();
        // Assigning flags replaces any flags the builder set, leaving only auto-cancel, so the
        // notification goes away when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Id 1 is shared with notifyContent, so the done or error text replaces the progress bar
        // in the same notification.
        mNotificationManager.notify(1, notification);
    }

    void notifyContent(String content){
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(DownService.this);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.logo));
        mBuilder.setContentText(content);
        mBuilder.setSmallIcon(R.mipmap.logo);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);  //点击进入
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        Notification notification = mBuilder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(1, notification);
    }



    public static void installApk(File file, Context context) {
        Intent installIntent = getFileIntent ( file );
        context.startActivity ( installIntent );
    }

    public static Intent getFileIntent(File file) {
        // Uri.fromFile gives a file URI that points directly at the downloaded file.
        Uri uri = Uri.fromFile ( file );
        String type = getMIMEType ( file );
        Intent intent = new Intent ( "android.intent.action.VIEW" );
        intent.addCategory ( "android.intent.category.DEFAULT" );
        intent.addFlags ( Intent.FLAG_ACTIVITY_NEW_TASK );
        intent.setDataAndType ( uri, type );
        return intent;
    }

    public static String getMIMEType(File f) {
        String type = "";
        String fName = f.getName ();
        String end = fName.substring ( fName.lastIndexOf ( "." ) + 1, fName.length () );
        if (end.equals ( "apk" )) {
            type = "application/vnd.android.package-archive";
        } else {
            type = "*/*";
        }
        return type;
    }
}
