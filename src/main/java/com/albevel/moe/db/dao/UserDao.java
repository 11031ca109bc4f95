/*
 * Stores and reads UserInfo records in the user table through a DBOpenHelper obtained in the
 * constructor. Every public method holds the DBOpenHelper.sObj lock for its whole database work,
 * so these calls run one at a time across threads. saveOrUpdate writes a user inside a
 * transaction, choosing update or insert by userId; getAllFriends, getAllData and queryUserInfo
 * turn cursor rows back into UserInfo objects; deleteData and clearAllUser remove rows. Apart from
 * clearAllUser, exceptions are printed and swallowed, so reads return an empty list or null rather
 * than throwing.
 */
package com.albevel.moe.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.albevel.moe.api.model.UserInfo;
import com.albevel.moe.db.DBOpenHelper;
import com.albevel.moe.db.table.UserTable;

import java.util.ArrayList;
import java.util.List;

public class UserDao {

    /**
     * Helper obtained once in the constructor; getDb asks it for each database handle.
     */
    private DBOpenHelper dbOpenHelper;

    public UserDao(Context context){
        super();
        dbOpenHelper = DBOpenHelper.getInstance(context);
    }
    /**
     * Returns the writable or readable database; the synchronized block is reentrant, so public
     * methods already holding sObj can call it without deadlock.
     */
    private SQLiteDatabase getDb(boolean writeable) {

        synchronized (DBOpenHelper.sObj) {
            return writeable ? dbOpenHelper.getWritableDatabase() : dbOpenHelper
                    .getReadableDatabase();
        }
    }

    /**
     * Runs the clearing SQL built by UserTable; unlike the other methods it has no try block and
     * no close call, so a SQL error reaches the caller.
     */
    public void clearAllUser(){
        synchronized(DBOpenHelper.sObj){
            SQLiteDatabase db = getDb(true);
            db.execSQL(UserTable.getClearDataSQL());
        }
    }
    
    /**
     * Upserts one user keyed by bean.userid inside a transaction: the write commits only if
     * setTransactionSuccessful is reached, and any exception, including one from a null bean,
     * skips that call so endTransaction rolls back.
     */
    public void saveOrUpdate(UserInfo bean) {
        synchronized(DBOpenHelper.sObj){
            SQLiteDatabase db = null;
            Cursor cursor = null;
           try {
                db = getDb(true);
                db.beginTransaction();
                // Only whether a row exists matters here; the selected columns are never read.
                cursor = db.rawQuery("select userId,nickname,headurl from user where userId = ?", new String[] {
                    bean.userid
                });
                if (cursor.moveToNext()) {
                    db.update("user", values(bean), "userId = ?", new String[] {
                        bean.userid
                    });
                } else {
                    db.insert("user", null, values(bean));
                }
    
                cursor.close();
                db.setTransactionSuccessful();
            }catch(Exception e){
                e.printStackTrace();;
            }finally{
                if(cursor != null){
                    cursor.close();
                }
                try {
                    if(db != null){
                        // endTransaction commits when the transaction was marked successful and
                        // rolls back otherwise; failures here are only printed.
                        db.endTransaction();
                        db.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Converts a UserInfo to column values; isFriend is stored as 1 or 0 because SQLite has no
     * boolean type, and getAllFriends filters on that 1.
     */
    private ContentValues values(UserInfo bean){
        ContentValues cv = new ContentValues();
        cv.put("userId", bean.userid);
        cv.put("nickname", bean.nickname);
        cv.put("headurl", bean.headurl);
        if(bean.isFriend){
            cv.put("isFriend", 1);
        }else{
            cv.put("isFriend", 0);
        }
        cv.put("head", bean.head);
        return cv;
    }
    /**
     * Returns every user whose isFriend column is 1, or an empty list when none match or the query
     * fails.
     */
    public List<UserInfo> getAllFriends(){
        List<UserInfo> result = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        synchronized(DBOpenHelper.sObj){
            try{
                db = getDb(false);
                cursor = db.rawQuery("select * from user where isFriend = ?", new String[]{"1"});
                UserInfo bean = null;
                int isFriends;
                while(cursor.moveToNext()){
                    bean = new UserInfo();
                    // The select * result is read by position: index 0 is skipped and 1 to 5 must
                    // be userId, nickname, headurl, isFriend and head in that order, so changing
                    // the table's column order breaks this mapping.
                    bean.userid = cursor.getString(1);
                    bean.nickname = cursor.getString(2);
                    bean.headurl = cursor.getString(3);
                    isFriends = cursor.getInt(4);
                    // Any nonzero stored value counts as a friend.
                    if(isFriends == 0){
                        bean.isFriend = false;
                    }else{
                        bean.isFriend = true;
                    }
                    bean.head = cursor.getString(5);

                    result.add(bean);
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                try {
                    if(cursor != null)
                        cursor.close();

                    if(db != null)
                        db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // On an error the list holds only the rows read before it, possibly none.
            return result;
        }
    }
    /**
     * Same positional mapping as getAllFriends with no filter, so friends and non-friends are both
     * returned.
     */
    public List<UserInfo> getAllData(){
        List<UserInfo> result = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        synchronized(DBOpenHelper.sObj){
            try{
                db = getDb(false);
                cursor = db.rawQuery("select * from user", null);
                UserInfo bean = null;
                int isFriends;
                while(cursor.moveToNext()){
                    bean = new UserInfo();
                    bean.userid = cursor.getString(1);
                    bean.nickname = cursor.getString(2);
                    bean.headurl = cursor.getString(3);
                    isFriends = cursor.getInt(4);
                    if(isFriends == 0){
                        bean.isFriend = false;
                    }else{
                        bean.isFriend = true;
                    }
                    bean.head = cursor.getString(5);
                    
                    result.add(bean);
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                try {
                    if(cursor != null)
                        cursor.close();
    
                    if(db != null)
                        db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }

    /**
     * Returns the matching user, or null when no row matches or the query fails.
     */
    public UserInfo queryUserInfo(String userId){
        UserInfo bean = null;
        synchronized(DBOpenHelper.sObj){
            SQLiteDatabase db = null;
            Cursor cursor = null;
           try {
                db = getDb(false);
                cursor = db.rawQuery("select userId,nickname,headurl,isFriend,head from user where userId = ?", new String[] {
                    userId
                });
                int isFriends;
                while(cursor.moveToNext()){
                    bean = new UserInfo();
                    // Columns are named in the query, so indexes start at 0 here, unlike the
                    // select * readers; if several rows shared the ID, the last one wins.
                    bean.userid = cursor.getString(0);
                    bean.nickname = cursor.getString(1);
                    bean.headurl = cursor.getString(2);
                    isFriends = cursor.getInt(3);
                    if(isFriends == 0){
                        bean.isFriend = false;
                    }else{
                        bean.isFriend = true;
                    }
                    bean.head = cursor.getString(4);
                }
            }catch(Exception e){
                e.printStackTrace();;
            }finally{
                try {
                    if(cursor != null)
                        cursor.close();
    
                    if(db != null)
                        db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bean;
    }

    /**
     * 删除某条记录
     * @param userid
     */
    public void deleteData(String userid){
        // Deletes every row whose userId equals the argument, passed as a bound parameter; errors
        // are printed, not thrown.
        synchronized(DBOpenHelper.sObj){
            SQLiteDatabase db = null;
            try{
                db = getDb(true);
                db.execSQL("delete from user where userId=?", new String[]{userid});
                db.close();
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                try {
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
