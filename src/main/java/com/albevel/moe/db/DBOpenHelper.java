/*
 * A lazily created singleton over the application context, so every DAO shares one helper.
 * onCreate makes the user table and the app package table, and any version change drops both and
 * recreates them empty. sObj is a shared lock that the DAOs take themselves; the helper does not
 * use it.
 */
package com.albevel.moe.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.albevel.moe.db.dao.AppPackageDao;
import com.albevel.moe.db.table.UserTable;

/**
 * The app's database: users and the launched game packages. The DAOs hold sObj around every use.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    public static final Object sObj = new Object();

    private static final String DB_NAME = "albevel.db";

    private static final int DB_VERSION = 1;

    private static DBOpenHelper instance;

    private DBOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DBOpenHelper getInstance(Context context) {
        if (instance == null) {
            // Using the application context keeps the singleton from holding an activity.
            instance = new DBOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(UserTable.getCreateSQL());
        db.execSQL(AppPackageDao.getCreateSQL());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(UserTable.getDropSQL());
        db.execSQL("DROP TABLE IF EXISTS " + AppPackageDao.TABLE_NAME);
        onCreate(db);
    }
}
