/*
 * Keeps a capped, de-duplicated list of recently viewed products in the browse_history table. The
 * constructor opens a writable database once, every method reuses it, and closeDB must come last.
 * add replaces any earlier row for the same product and trims the table to 50 rows inside one
 * transaction. query reads all rows back, newest browse time first.
 */
package com.midanor.caishichang.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.midanor.caishichang.dao.model.BrowseHistoryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览历史表业务管理类
 */
public class BrowseHistoryManager {
	
	private BrowseHistoryHelper helper;
	private SQLiteDatabase db;
	
	/**
	 * 浏览历史数据管理类
	 * @param context
	 */
	public BrowseHistoryManager(Context context) {
		helper = new BrowseHistoryHelper(context);
		db = helper.getWritableDatabase();
	}
	
	/**
	 * 添加一条浏览记录
	 * @param m
	 */
	public void add(BrowseHistoryModel m) {
		db.beginTransaction();
		try {
			// Removing any earlier entry for this product first means that viewing it again moves
			// it to the top instead of adding a duplicate.
			db.execSQL("delete from "+ BrowseHistoryHelper.TABLE_NAME + " where pid = " + m.getPid());
			// The null lets the id autoincrement. The ten placeholders follow the table's column
			// order, so a schema change must update both.
			db.execSQL("INSERT INTO " + BrowseHistoryHelper.TABLE_NAME + " VALUES(null,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { m.getPid(), m.getUid(), m.getControl(), m.getImg(), m.getTitle(), m.getSold(), m.getPrice(), m.getTime(), m.getIsHide(), m.getFrom() });
			// One call inserts at most one row, so dropping a single row keeps the cap: re-adding
			// to a table of 50 rows makes 51, and one row is removed.
			if (this.getRowCount() > 50)
				this.deleteFirstRow();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	/**
	 * 检查表中一共有多少条数据
	 */
	public int getRowCount() {
		String countQuery = "SELECT * FROM " + BrowseHistoryHelper.TABLE_NAME;
		Cursor cursor = db.rawQuery(countQuery, null);
		int cnt = cursor.getCount();
		cursor.close();
		return cnt;
	}

    /**
     * 删除最先插入的一条
     */
    public void deleteFirstRow() {
        String countQuery = "SELECT * FROM " + BrowseHistoryHelper.TABLE_NAME + " ";
        Cursor cursor = db.rawQuery(countQuery, null);
        // On an empty table the cursor has no first row, and nothing is deleted.
        if (cursor.moveToFirst()) {
            String rowId = cursor.getString(cursor.getColumnIndex(BrowseHistoryHelper.COL_ID));
            db.delete(BrowseHistoryHelper.TABLE_NAME, " " + BrowseHistoryHelper.COL_ID + " = ?", new String[]{rowId});
        }
        cursor.close();
    }

	/**
	 * 按浏览时间倒序查询全部浏览记录
	 * @return 浏览历史集合
	 */
	public List<BrowseHistoryModel> query() {
		String countQuery = "SELECT * FROM " + BrowseHistoryHelper.TABLE_NAME + " ORDER BY "+ BrowseHistoryHelper.COL_TIME + " DESC ";
		Cursor c = db.rawQuery(countQuery, null);
		List<BrowseHistoryModel> models = new ArrayList<BrowseHistoryModel>();
		while(c.moveToNext()) {
			BrowseHistoryModel m = new BrowseHistoryModel();
			m.setPid(c.getInt(c.getColumnIndex(BrowseHistoryHelper.COL_PID)));
			m.setUid(c.getInt(c.getColumnIndex(BrowseHistoryHelper.COL_UID)));
			m.setControl(c.getString(c.getColumnIndex(BrowseHistoryHelper.COL_CONTROL)));
			m.setImg(c.getString(c.getColumnIndex(BrowseHistoryHelper.COL_IMAGE)));
			m.setTitle(c.getString(c.getColumnIndex(BrowseHistoryHelper.COL_TITLE)));
			m.setSold(c.getString(c.getColumnIndex(BrowseHistoryHelper.COL_SOLD)));
			m.setPrice(c.getString(c.getColumnIndex(BrowseHistoryHelper.COL_PRICE)));
			m.setTime(c.getString(c.getColumnIndex(BrowseHistoryHelper.COL_TIME)));
			m.setIsHide(c.getInt(c.getColumnIndex(BrowseHistoryHelper.COL_ISHIDE)));
			m.setFrom(c.getString(c.getColumnIndex(BrowseHistoryHelper.COL_FROM)));
			models.add(m);
		}
		c.close();
		return models;
	}

	/**
	 * 清空表中的数据
	 */
	public void deleteAll() {
		db.execSQL("delete from "+ BrowseHistoryHelper.TABLE_NAME);
	}
	
	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		db.close();
	}

}
