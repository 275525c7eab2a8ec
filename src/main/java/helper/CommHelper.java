/*
 * Local error logging with batched upload. inert_error_log trims the message, caches the app
 * version once in the static app_version, and inserts a row into apt_error_log. For the serious
 * level it then calls uploadMData. That method reads every row, rewrites each timestamp as a date
 * string, and posts {"logs": [...]} as JSON in the background. When the server reply has status 0,
 * it clears the whole table.
 */
package helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import com.syletix.health.MainApplication;

import constant.Cons;
import db.DatabaseHelper;

import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommHelper {

    private static String app_version = "";
    public static ArrayBlockingQueue<String> mQueue = new ArrayBlockingQueue<String>(1);

    //获取数据库的错误日志
    static JSONArray getHisRecord(Context context) {
        // Reads every row with no filter. The mid put in each entry is the current user's, not the
        // mid stored in that row.
        JSONArray list = new JSONArray();
        DatabaseHelper db = new DatabaseHelper(context);
        SQLiteDatabase dbbase = db.getReadableDatabase();
        final String mid = MainApplication.getCurrentMid();
        String sql = "select * from apt_error_log";
        Cursor cusor = dbbase.rawQuery(sql, new String[]{});
        while (cusor.moveToNext()) {
            JSONObject entity = new JSONObject();
            try {
                entity.put("app_version", cusor.getString(cusor.getColumnIndex("app_version")));
                entity.put("dev_typ", cusor.getString(cusor.getColumnIndex("dev_typ")));
                entity.put("link_web_way", cusor.getString(cusor.getColumnIndex("link_web_way")));
                entity.put("dev_version", cusor.getString(cusor.getColumnIndex("dev_version")));
                entity.put("mid", mid);
                entity.put("desc", (cusor.getString(cusor.getColumnIndex("desc"))));
                entity.put("logtyp", cusor.getString(cusor.getColumnIndex("logtyp")));
                entity.put("app", cusor.getString(cusor.getColumnIndex("app")));
                entity.put("typ", cusor.getString(cusor.getColumnIndex("typ")));
                entity.put("timer", String.valueOf(cusor.getLong(cusor.getColumnIndex("timer"))));

                list.put(entity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cusor.close();
        return list;
    }

    public static Uri uri;

    public static void uploadMData(Context context) {
        final JSONArray records = getHisRecord(context);
        final Context lcontext = context;
        // No request is sent when the table is empty.
        if (records.length() > 0) {
            for (int i = 0; i < records.length(); i++) {
                try {
                    JSONObject record = records.getJSONObject(i);
                    // The timer was read as a string of epoch milliseconds. Date.toString then
                    // formats it in the device's default time zone.
                    Long ltimer = Long.parseLong(record.getString("timer"));
                    Date d = new Date(ltimer);
                    record.put("timer", d.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("logs", records);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs asynchronously, so uploadMData returns before the server replies. handler
            // receives the response body.
            new BaseAsyncTask(Cons.UPLOAD_MAI_URL,jsonObject, HttpType.JSON, "", context) {

                @Override
                public void handler(String result) {
                    try {
                        // Rows are deleted only when the reply parses as JSON with status 0. A
                        // non-JSON reply or any other status keeps the rows for a later upload.
                        if (new JSONObject(result).getInt("status") == 0)
                            del_visit(lcontext);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.execute("");
        }
    }

    //清空错误日志表
    public static void del_visit(Context context) {
        if (context != null) {
            DatabaseHelper db = new DatabaseHelper(context);
            String sql = "delete from apt_error_log";
            SQLiteDatabase dbbase = db.getReadableDatabase();
            dbbase.execSQL(sql);
        }
    }

    public static void inert_error_log(Context context, String desc, String level) {
        if (context != null) {
            // Messages longer than 3000 characters are cut to 2800. For example, 3500 becomes
            // 2800, while 3000 is kept whole. A null desc throws here.
            int len = desc.length() > 3000 ? 2800 : desc.length();
            desc = desc.substring(0, len);
            // Must run before insertLog, because insertLog reads the cached app_version rather
            // than asking the package manager itself.
            initAppVersion(context);
            insertLog(context, desc, level);
            if (Cons.LOGLEVEL.equals(level)) {
                uploadMData(context);
            }
        }
    }

    static void initAppVersion(Context context) {
        // Caches the version once. If getVersion returned "", the lookup is tried again on the
        // next call.
        if (app_version.equals(""))
            app_version = getVersion(context);
    }

    static void insertLog(Context context, String desc, String logtyp) {
        String version = app_version;
        String linkway = getLinkWay(context);
        long getTime = new Date().getTime();
        String mid = MainApplication.getCurrentMid();
        String dev_version = Build.VERSION.RELEASE;
        String dev_xh = Build.MODEL;

        DatabaseHelper db = new DatabaseHelper(context);
        String sql = "insert into apt_error_log(mid,timer,app_version,dev_typ,dev_version,link_web_way,desc,logtyp) values(?,?,?,?,?,?,?,?);";
        SQLiteDatabase dbbase = db.getReadableDatabase();
        // The timer column stores the epoch milliseconds as a long. getHisRecord reads it back
        // with getLong.
        dbbase.execSQL(sql, new Object[]{String.valueOf(mid), getTime, version, dev_xh, dev_version, linkway, desc, String.valueOf(logtyp)});

    }

    static String getVersion(Context mContext) {
        String verName = "";
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            verName = info.versionName;
        } catch (Exception e) {
        }
        return verName;
    }

    public static String getLinkWay(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        String linkway = "";
        // Mobile is checked before Wi-Fi, so "gprs" wins when both are active. If there is no
        // mobile network info, or neither network is connected or connecting, the result is "".
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
            NetworkInfo.State gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            if (gprs == NetworkInfo.State.CONNECTED
                    || gprs == NetworkInfo.State.CONNECTING) {
                linkway = "gprs";
            } else if (wifi == NetworkInfo.State.CONNECTED
                    || wifi == NetworkInfo.State.CONNECTING) {
                linkway = "wifi";
            }
        }
        return linkway;
    }

}
