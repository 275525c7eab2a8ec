/*
 * Opens or creates one SQLite file in the app's database folder and keeps the last handle it
 * opened.
 */
package rensavik.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Opens the app's SQLite database, creating it when it is missing.
 */
public class DBManager {
    public static final String DB_NAME = "health.db";

    private final Context context;
    private SQLiteDatabase database;

    public DBManager(Context context) {
        this.context = context;
    }

    public SQLiteDatabase openDatabase() {
        File file = context.getDatabasePath(DB_NAME);
        // The parent folder is created first so that opening a new file there can succeed.
        file.getParentFile().mkdirs();
        // Each call opens a new handle and replaces the stored one.
        database = SQLiteDatabase.openOrCreateDatabase(file, null);
        return database;
    }
}
