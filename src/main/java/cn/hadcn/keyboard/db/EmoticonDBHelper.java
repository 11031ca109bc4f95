/*
 * Owns the emoticon SQLite file at schema version 1. ChatKeyboardLayout writes rows through
 * insert, and the popup reads them all back through queryAll in insertion order. Each instance
 * opens its own connection, which the caller closes when done.
 */
package cn.hadcn.keyboard.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoticon database: one row per emoticon, its tag (what is typed), the uri of its picture
 * (empty for a text emoticon, whose tag is shown) and its set.
 */
public class EmoticonDBHelper extends SQLiteOpenHelper {

    private static final String TABLE_NAME = "emoticons";

    /**
     * A plain row holder; set stores the set's path as given, not its uri.
     */
    public static class Emoticon {
        public String content;
        public String iconUri;
        public String set;
    }

    public EmoticonDBHelper(Context context) {
        super(context, "emoticon.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id only keeps the insertion order. No column is unique, so inserting the same tag twice
        // stores two rows.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, iconuri TEXT, emoticonset TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table together with its rows, so the emoticons must be
        // loaded again afterwards.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void insert(Emoticon emoticon) {
        ContentValues cv = new ContentValues();
        cv.put("content", emoticon.content);
        cv.put("iconuri", emoticon.iconUri);
        cv.put("emoticonset", emoticon.set);
        getWritableDatabase().insert(TABLE_NAME, null, cv);
    }

    public List<Emoticon> queryAll() {
        List<Emoticon> list = new ArrayList<>();
        // Ordering by _id returns the emoticons in the order their list files named them, set
        // after set. An empty table gives an empty list.
        Cursor cursor = getReadableDatabase().rawQuery("select content,iconuri,emoticonset from " + TABLE_NAME + " order by _id", null);
        try {
            while (cursor.moveToNext()) {
                Emoticon emoticon = new Emoticon();
                emoticon.content = cursor.getString(0);
                emoticon.iconUri = cursor.getString(1);
                emoticon.set = cursor.getString(2);
                list.add(emoticon);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
