/*
 * Opens the app database under DBManager.DB_NAME and creates the apt_error_log table when the
 * database is first made.
 */
package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import rensavik.dao.DBManager;

/**
 * The app's database; it holds the error log that helper.CommHelper writes and uploads.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database.
     */
    private static final int VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DBManager.DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // desc is quoted because it is an SQL keyword.
        db.execSQL("create table if not exists apt_error_log(id integer primary key autoincrement, mid text, timer integer,"
                + " app_version text, dev_typ text, dev_version text, link_web_way text, \"desc\" text, logtyp text,"
                + " app text, typ text)");
    }

    /**
     * Empty, so a version bump would leave the existing schema as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
