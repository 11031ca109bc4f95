/*
 * Stores AppDownloadBean rows in the app_package table of the shared DBOpenHelper database and
 * reads them back by package name. Every method holds DBOpenHelper.sObj for its whole body, so
 * reads and writes from different threads do not interleave. addRoomId updates every row that
 * carries the given package name.
 */
package com.albevel.moe.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.albevel.moe.data.AppDownloadBean;
import com.albevel.moe.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The games the user has launched from the app, with the chat room of each. The float window
 * shows over these packages only.
 */
public class AppPackageDao {

    public static final String TABLE_NAME = "app_package";

    private DBOpenHelper dbOpenHelper;

    public AppPackageDao(Context context) {
        dbOpenHelper = DBOpenHelper.getInstance(context);
    }

    public static String getCreateSQL() {
        // Every column is TEXT, the install time included. packageName has no unique constraint,
        // so one package may have several rows.
        return "CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, appId TEXT, version TEXT, "
                + "packageName TEXT, downloadSource TEXT, downloadModel TEXT, roomId TEXT, activit TEXT, installTime TEXT)";
    }

    public void savePackageName(AppDownloadBean bean) {
        synchronized (DBOpenHelper.sObj) {
            ContentValues cv = new ContentValues();
            cv.put("appId", bean.appId);
            cv.put("version", bean.version);
            cv.put("packageName", bean.packageName);
            cv.put("downloadSource", bean.downloadSource);
            cv.put("downloadModel", bean.downloadModel);
            cv.put("roomId", bean.roomId);
            cv.put("activit", bean.activit);
            cv.put("installTime", bean.installTime);
            // Inserts a new row on every call, even when the package is already stored.
            dbOpenHelper.getWritableDatabase().insert(TABLE_NAME, null, cv);
        }
    }

    /**
     * Null when the package was never launched from the app.
     */
    public AppDownloadBean queryPackage2(String packageName) {
        synchronized (DBOpenHelper.sObj) {
            // When a package has several rows, moveToFirst takes whichever row the query yields
            // first. The ? argument binds the package name instead of putting it into the SQL
            // text.
            Cursor cursor = dbOpenHelper.getReadableDatabase().rawQuery("select appId,version,packageName,downloadSource,"
                    + "downloadModel,roomId,activit,installTime from " + TABLE_NAME + " where packageName = ?", new String[]{packageName});
            try {
                // No matching row gives null, and the finally block still closes the cursor.
                if (!cursor.moveToFirst()) {
                    return null;
                }
                AppDownloadBean bean = new AppDownloadBean();
                bean.appId = cursor.getString(0);
                bean.version = cursor.getString(1);
                bean.packageName = cursor.getString(2);
                bean.downloadSource = cursor.getString(3);
                bean.downloadModel = cursor.getString(4);
                bean.roomId = cursor.getString(5);
                bean.activit = cursor.getString(6);
                bean.installTime = cursor.getString(7);
                return bean;
            } finally {
                cursor.close();
            }
        }
    }

    public void addRoomId(String packageName, String roomId) {
        synchronized (DBOpenHelper.sObj) {
            ContentValues cv = new ContentValues();
            cv.put("roomId", roomId);
            // Sets roomId on every row with that package name; for a package that was never saved,
            // no row matches and nothing changes.
            dbOpenHelper.getWritableDatabase().update(TABLE_NAME, cv, "packageName = ?", new String[]{packageName});
        }
    }

    /**
     * Returns every stored package name, repeats included, in no declared order.
     */
    public List<String> queryPagName() {
        synchronized (DBOpenHelper.sObj) {
            List<String> names = new ArrayList<>();
            Cursor cursor = dbOpenHelper.getReadableDatabase().rawQuery("select packageName from " + TABLE_NAME, null);
            try {
                while (cursor.moveToNext()) {
                    names.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
            return names;
        }
    }
}
