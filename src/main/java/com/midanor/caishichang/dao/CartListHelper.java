/*
 * Creates and versions the SQLite database behind the shopping cart, a single cart_list table
 * whose column names are public for CartDbManager's queries. Upgrades do not migrate anything:
 * onUpgrade drops the table and recreates it, so stored cart rows are lost whenever
 * DATABASE_VERSION changes.
 */
package com.midanor.caishichang.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CartListHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "cartlist.db";	//数据库名称
	private static final int DATABASE_VERSION = 2;		//数据库的版本号
	public static final String TABLE_NAME = "cart_list";	//数据表名

	/** 
	 * 数据列
	 */
	public static final String COL_ID = "_id";
	public static final String COL_PID = "pid";		//商品ID
	public static final String COL_UID = "uid";		//卖家ID
	/**
	 * This numeric parameter id is used by isCartItemExist and deleteByParmAndPid, while parmname
	 * is the key for the quantity updates and the name-based deletes.
	 */
	public static final String COL_PARM = "parm";		//商品参数ID
	public static final String COL_PARMNAME = "parmname";		//商品参数名
	public static final String COL_DATE = "date";		//商品预约送货日期
	public static final String COL_NUM = "num";	//商品数量
	public static final String COL_POSTAGE = "postage";	//商品快递费
	public static final String COL_IMG = "img";		//商品图片
	public static final String COL_NAME = "name";	//商品名称
	public static final String COL_SHOP = "shop";	//商品商店
	/**
	 * Declared as text, so prices are stored in string form and read back with getDouble.
	 */
	public static final String COL_PRICE = "price";	//商品单价
	public static final String COL_FROM = "sfrom";	//商品商家
	/**
	 * Keeps each user's rows apart. CartDbManager filters on it in every read, update and delete
	 * except clearCart.
	 */
	public static final String COL_USER_ID = "userid";	//购物车用户ID

	/**
	 * 数据表
	 */
	private static final String SQL_CREATE = "create table " + TABLE_NAME + "(" +
			COL_ID + " INTEGER primary key autoincrement, " +
			COL_PID + " INTEGER not null, " +
			COL_UID + " INTEGER not null, " +
			COL_PARM + " INTEGER, " +
			COL_PARMNAME + " TEXT, " +
			COL_DATE + " TEXT, " +
			COL_NUM + " INTEGER not null, " +
			COL_POSTAGE + " INTEGER not null, " +
			COL_IMG + " TEXT not null, " +
			COL_NAME + " TEXT not null, " +
			COL_SHOP + " TEXT not null, " +
			COL_PRICE + " text, " +
			COL_FROM + " text, " +
			COL_USER_ID + " text " +
			");";

	/**
	 * 初始化购物车数据表
	 * @param context
	 */
	public CartListHelper(Context context) {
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
	 * 更新数据库的时候执行
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
