/*
 * Defines the local SQLite database that caches categories. It has one table, and its column names
 * double as the JSON keys used when parsing categories. The framework calls onCreate the first
 * time the database is opened and onUpgrade when DATABASE_VERSION rises; onUpgrade drops the table
 * and rebuilds it empty.
 */
package com.midanor.caishichang.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDataBaseHelper extends SQLiteOpenHelper{
	
	public static final String DATABASE_NAME = "db_csc.db";
	public static final int DATABASE_VERSION = 1;
	
	public static final String TABLE_CATEGORY = "category";
	
	//分类表的字段
	public static final String COLUMN_KEY = "key";   //分类的主键
	public static final String COLUMN_ID = "id";    //id 不是主键
	public static final String COLUMN_TID = "tid";   //所属父类的id
	public static final String COLUMN_NAME = "name";   //分类的名称
	public static final String COLUMN_ENAME = "ename";  //分类的英文名
	public static final String COLUMN_SORT = "sort";    //排序
	public static final String COLUMN_ADDTIME = "addtime";
	public static final String COLUMN_BY1 = "by1";
	public static final String COLUMN_BY2 = "by2";
	public static final String COLUMN_CONTENT = "concent";
	
	
	/**
	 * The server id is kept as text, separate from the autoincrement key. id, tid and sort must be
	 * non-null, so inserts lacking them fail.
	 */
	private static final String CREATE_TABLE_CATEGORY = 
			"create table if not exists " + TABLE_CATEGORY + " (" + 
					COLUMN_KEY + " integer primary key autoincrement, " +
					COLUMN_ID + " text not null, " +
					COLUMN_TID + " text not null, " +
					COLUMN_NAME + " text, " +
					COLUMN_ENAME + " text, " +
					COLUMN_SORT + " text not null, " +
					COLUMN_ADDTIME + " text, " +
					COLUMN_BY1 + " text, " +
					COLUMN_BY2 + " text, " +
					COLUMN_CONTENT + " text" +
					");";
	
	
	public MyDataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_CATEGORY);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading discards all stored categories rather than migrating them.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY); 
		onCreate(db);
	}

}
