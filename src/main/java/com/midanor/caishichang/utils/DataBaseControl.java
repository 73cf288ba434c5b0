/*
 * Owns the category database behind one shared instance. Callers bracket work with open and close,
 * and a counter keeps the database open until the last caller closes. select returns null while
 * closed, but clearValues and insertBatch use db directly and need a prior open. All instance
 * methods lock on the singleton, so threads take turns.
 */
package com.midanor.caishichang.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.midanor.caishichang.model.CategoryItemBean;

import java.util.List;

/**
 * 分类数据库(db_csc.db)的操作，多处同时使用，open/close按次数计
 */
public class DataBaseControl {
	private static DataBaseControl instance;
	private MyDataBaseHelper helper;
	private SQLiteDatabase db;
	/**
	 * Number of open calls not yet matched by close.
	 */
	private int openCount = 0;

	private DataBaseControl(Context context) {
		// The application context keeps the singleton from holding an Activity alive.
		helper = new MyDataBaseHelper(context.getApplicationContext());
	}

	/**
	 * The lock stops two threads from each creating an instance.
	 */
	public static synchronized DataBaseControl getInstance(Context context) {
		if (instance == null) {
			instance = new DataBaseControl(context);
		}
		return instance;
	}

	public synchronized void open() {
		// The post-increment compares the old count, so only the call going from 0 to 1 opens the
		// database. With two opens, the count ends at 2 and the database is opened once.
		if (openCount++ == 0) {
			db = helper.getWritableDatabase();
		}
	}

	public synchronized void close() {
		// An unmatched close is ignored instead of driving the count negative. After two opens,
		// the first close leaves 1 and the database stays open; the second closes it.
		if (openCount > 0 && --openCount == 0) {
			db.close();
			// Cleared so select can tell the database is closed.
			db = null;
		}
	}

	/**
	 * Returns null when not opened; otherwise the caller receives the Cursor and must close it.
	 */
	public synchronized Cursor select(String table, String[] columns, String selection, String[] selectionArgs) {
		if (db == null) {
			return null;
		}
		return db.query(table, columns, selection, selectionArgs, null, null, null);
	}

	/**
	 * Deleting with a null where-clause removes every row in the table.
	 */
	public synchronized void clearValues(String table) {
		db.delete(table, null, null);
	}

	public synchronized void insertBatch(String table, List<CategoryItemBean> datas) {
		// All inserts share one transaction. If any put or insert throws, endTransaction runs
		// without setTransactionSuccessful and every row of the batch rolls back.
		db.beginTransaction();
		try {
			for (CategoryItemBean bean : datas) {
				ContentValues values = new ContentValues();
				values.put(MyDataBaseHelper.COLUMN_ID, bean.getId());
				values.put(MyDataBaseHelper.COLUMN_TID, bean.getTid());
				values.put(MyDataBaseHelper.COLUMN_NAME, bean.getName());
				values.put(MyDataBaseHelper.COLUMN_ENAME, bean.getEname());
				values.put(MyDataBaseHelper.COLUMN_SORT, bean.getSort());
				values.put(MyDataBaseHelper.COLUMN_ADDTIME, bean.getAddtime());
				values.put(MyDataBaseHelper.COLUMN_BY1, bean.getBy1());
				values.put(MyDataBaseHelper.COLUMN_BY2, bean.getBy2());
				values.put(MyDataBaseHelper.COLUMN_CONTENT, bean.getConcent());
				// SQLiteDatabase.insert returns -1 instead of throwing on a constraint failure, so
				// such a row is skipped while the rest still commit.
				db.insert(table, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
