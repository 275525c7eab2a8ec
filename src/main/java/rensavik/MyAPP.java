/*
 * Application entry that opens the app database through DBManager once, when the process starts.
 */
package rensavik;

import android.app.Application;

import rensavik.dao.DBManager;

public class MyAPP extends Application{
    private DBManager dbHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        dbHelper = new DBManager(this);
        dbHelper.openDatabase();
    }
}
