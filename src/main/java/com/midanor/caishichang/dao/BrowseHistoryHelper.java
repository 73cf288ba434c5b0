/*
 * Creates and versions the SQLite database that stores browsing history, a single table of viewed
 * products. The column-name constants are public so the manager can build its queries from them.
 * Every column apart from the id, the browse time and the hidden flag is text.
 */
package com.midanor.caishichang.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BrowseHistoryHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "browse.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, which drops the table and so
     * erases all stored history.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "browse_history";

    /**
     * 键字名
     */
    public static final String COL_ID = "_id";
    /**
     * The only required column besides the id. The manager deletes older rows with the same value
     * before inserting, so this column acts as a per-product key.
     */
    public static final String COL_PID = "pid";
    public static final String COL_UID = "uid";
    public static final String COL_CONTROL = "control";
    public static final String COL_IMAGE = "image";
    public static final String COL_TITLE = "title";
    public static final String COL_SOLD = "sold";
    public static final String COL_PRICE = "price";
    /**
     * The manager's query sorts on this column with the newest first, so its stored format decides
     * the order of the list.
     */
    public static final String COL_TIME = "browse_time";
    public static final String COL_ISHIDE = "is_hide";
    public static final String COL_FROM = "pfrom";

    /**
     * 数据表
     */
    private static final String SQL_CREATE = "create table " + TABLE_NAME + "(" +
            COL_ID + " INTEGER primary key autoincrement, " +
            COL_PID + " text not null, " +
            COL_UID + " text , " +
            COL_CONTROL + " text , " +
            COL_IMAGE + " text , " +
            COL_TITLE + " text , " +
            COL_SOLD + " text , " +
            COL_PRICE + " text , " +
            COL_TIME + " DATETIME default CURRENT_TIMESTAMP , " +
            COL_ISHIDE + " INTEGER default 0 , " +
            COL_FROM + " text " +
            ");";

    /**
     * 初始化浏览历史数据表
     *
     * @param context
     */
    public BrowseHistoryHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * 首次创建数据库的时候执行
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE);
    }

    /**
     * 数据库升级的时候执行
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards the old history instead of migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

}
