/*
 * Defines the SQLite schema of the user table as column-name constants and builds its create, drop
 * and clear statements from them.
 */
package com.albevel.moe.db.table;

import android.provider.BaseColumns;

/**
 * 类描述: 用户表<br>
 */
public class UserTable implements BaseColumns {

    /**
     * 表名
     */
    public static final String TABLE_NAME = "user";
    /**
     * 唯一标识符
     */
    public static final String FIELD_PRIMARY_KEY = _ID;
    /**
     * 用户id
     */
    public static final String FIELD_USERID = "userId";
    /**
     * 用户名
     */
    public static final String FIELD_NICKNAME = "nickname";
    /**
     * 用户头像原url
     */
    public static final String FIELD_HEADURL = "headurl";
    /**
     * 是否是好友, 用于是否添加联系人
     */
    public static final String FIELD_IS_FRIENDS = "isFriend";
    /**
     * 缓冲用户头像地址
     */
    public static final String FIELD_HEAD = "head";

    /**
     * 描述: 创建数据表的SQL语句
     */
    public static String getCreateSQL() {
        // Builds the body after the table name, giving: CREATE TABLE user ( _id INTEGER PRIMARY
        // KEY AUTOINCREMENT, userId TEXT, nickname TEXT, headurl TEXT, isFriend INTEGER, head TEXT
        // );
        StringBuilder sb = new StringBuilder();
        sb.append(TABLE_NAME);
        sb.append(" ( ");
        sb.append(FIELD_PRIMARY_KEY);
        sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(FIELD_USERID);
        sb.append(" TEXT, ");
        sb.append(FIELD_NICKNAME);
        sb.append(" TEXT, ");
        sb.append(FIELD_HEADURL);
        sb.append(" TEXT, ");
        sb.append(FIELD_IS_FRIENDS);
        // SQLite has no boolean type, so the friend flag uses an INTEGER column.
        sb.append(" INTEGER, ");
        sb.append(FIELD_HEAD);
        sb.append(" TEXT ");
        sb.append(");");
        return "CREATE TABLE " + sb.toString();
    }

    /**
     * 描述:删除数据表语句
     */
    public static String getDropSQL() {
        // IF EXISTS keeps this from failing when the table was never created.
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * 描述:删除内容
     */
    public static String getClearDataSQL() {
        // Removes all rows but keeps the table; AUTOINCREMENT ids keep counting from the old
        // highest value.
        return "DELETE FROM " + TABLE_NAME;
    }
}
