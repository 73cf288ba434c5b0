/*
 * Reads and writes the cart_list table of shopping-cart rows, where rows of different users share
 * the table and are told apart by userid. One writable database is opened in the constructor and
 * shared by all methods until closeDB. Items are matched by product, seller and parameter name, or
 * by product, seller and date. updateNum and updateTaoCanNum add the given quantity to the stored
 * one, while updateNumByParmAndPid sets it outright. query and getCartItemCount both read through
 * queryTheCursor, which orders rows by seller id.
 */
package com.midanor.caishichang.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.midanor.caishichang.dao.model.CartListItemBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 购物车数据库操作类
 */
public class CartDbManager {
	
	private CartListHelper helper;
	private SQLiteDatabase db;
	
	/**
	 * 购物车数据库管理类
	 * @param context
	 */
	public CartDbManager(Context context) {
		helper = new CartListHelper(context);
		db = helper.getWritableDatabase();
	}
	
	/**
	 * 添加一条购物车条目
	 * @param bean
	 */
	public void add(CartListItemBean bean) {
		db.beginTransaction();
		try {
			// The null fills the autoincrement id. The thirteen values must follow
			// CartListHelper's column order, and price is appended to an empty string so it is
			// stored as text.
			db.execSQL("INSERT INTO " + CartListHelper.TABLE_NAME + " VALUES(null,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { bean.pid, bean.uid, bean.parm, bean.parmname, bean.date, bean.num, bean.postage, bean.img, bean.name, bean.shop , bean.getPrice() + "" , bean.getFrom() , bean.getUserId() });
			db.setTransactionSuccessful();	//设置事务执行成功
		} finally {
			db.endTransaction();	//如果没有设置成功则数据回滚
		}
	}
	
	/**
	 * 更新产品的数量
	 * @param bean
	 */
	public void updateNum(CartListItemBean bean) {
		db.beginTransaction();
		try {
			// If no row matches, oldNum stays 0 and the update below touches no rows, so this
			// method never inserts.
			Cursor c = db.rawQuery("select num from cart_list where pid = ? and uid = ? and parmname = ? and userid = ?",
                    new String[]{ bean.pid + "" , bean.uid + "", bean.parmname + "" , bean.getUserId() });
			int oldNum = 0;
			if(c.moveToFirst()) {
				oldNum = c.getInt(0);
			}
			// Adds rather than sets: a stored 3 plus a bean.num of 2 becomes 5.
			db.execSQL("update cart_list set num = ? where pid = ? and uid = ? and parmname = ? and userid = ?",
					new Object[] { bean.num + oldNum , bean.pid , bean.uid , bean.parmname , bean.getUserId() });
			db.setTransactionSuccessful();	//设置事务执行成功
		} finally {
			db.endTransaction();	//如果没有设置成功则数据回滚
		}
	}
	
	/**
	 * 更新套餐的数量
	 * @param bean
	 */
	public void updateTaoCanNum(CartListItemBean bean) {
		db.beginTransaction();
		try {
			// Works like updateNum but matches the row on date instead of parmname.
			Cursor c = db.rawQuery("select num from cart_list where pid = ? and uid = ? and date = ? and userid = ?",
                    new String[]{ bean.pid + "" , bean.uid + "", bean.date + "" , bean.getUserId() });
			int oldNum = 0;
			if(c.moveToFirst()) {
				oldNum = c.getInt(0);
			}
			db.execSQL("update cart_list set num = ? where pid = ? and uid = ? and date = ? and userid = ?",
					new Object[] { bean.num + oldNum , bean.pid , bean.uid , bean.date , bean.getUserId() });
			db.setTransactionSuccessful();	//设置事务执行成功
		} finally {
			db.endTransaction();	//如果没有设置成功则数据回滚
		}
	}
	
	/**
	 * 获取购物车商品总数量
	 * @return 购物车商品总数
	 */
	public int getCartItemCount(String userId) {
		// Sums the num column over the user's rows, so two rows with quantities 2 and 3 give 5,
		// not 2.
		int itemCount = 0;
		Cursor c = queryTheCursor(userId);
		while(c.moveToNext()) {
			itemCount += c.getInt(c.getColumnIndex(CartListHelper.COL_NUM));
		}
		c.close();
		return itemCount;
	}

	/**
	 * 获取购物车全部数据
	 * @return 数据集合
	 */
	public List<CartListItemBean> query(String userid) {
		ArrayList<CartListItemBean> beans = new ArrayList<CartListItemBean>();
		Cursor c = queryTheCursor(userid);
		while (c.moveToNext()) {
			CartListItemBean bean = new CartListItemBean();
			bean._id = c.getInt(c.getColumnIndex(CartListHelper.COL_ID));
			bean.pid = c.getInt(c.getColumnIndex(CartListHelper.COL_PID));
			bean.uid = c.getInt(c.getColumnIndex(CartListHelper.COL_UID));
			bean.parm = c.getInt(c.getColumnIndex(CartListHelper.COL_PARM));
			bean.parmname = c.getString(c.getColumnIndex(CartListHelper.COL_PARMNAME));
			bean.date = c.getString(c.getColumnIndex(CartListHelper.COL_DATE));
			bean.num = c.getInt(c.getColumnIndex(CartListHelper.COL_NUM));
			bean.postage = c.getInt(c.getColumnIndex(CartListHelper.COL_POSTAGE));
			bean.img = c.getString(c.getColumnIndex(CartListHelper.COL_IMG));
			bean.name = c.getString(c.getColumnIndex(CartListHelper.COL_NAME));
			bean.shop = c.getString(c.getColumnIndex(CartListHelper.COL_SHOP));
			// A failure reading price leaves this one item at 0 instead of stopping the whole
			// list.
			try {
				bean.price = c.getDouble(c.getColumnIndex(CartListHelper.COL_PRICE));
			} catch (Exception e) {
				bean.price = 0;
				e.printStackTrace();
			}
			bean.from = c.getString(c.getColumnIndex(CartListHelper.COL_FROM));
			beans.add(bean);
		}
		c.close();
		return beans;
	}
	
	/**
	 * 判断购物车是否存在该零食
	 * @param pid 零食ID
	 * @param parm 零食套餐ID
	 * @return
	 */
	public boolean isCartItemExist(Integer pid, Integer uid, Integer parm , String userid) {
		// Matches on the numeric parm id, whereas isProductInCartItemExist matches on the
		// parameter name.
		Cursor c = db.rawQuery("select * from cart_list where pid = ? and uid = ? and parm = ? and userid = ?", new String[] { pid + "", uid + "", parm + "" , userid });
		return c.getCount() > 0;
	}

	/**
	 * 根据产品ID和参数判断该零食是否存在于购物车中
	 * @param pid
	 * @param parm
	 * @param userId
	 * @return
	 */
	public boolean isProductInCartItemExist(Integer pid, Integer uid, String parm , String userId) {
		Cursor c = db.rawQuery("select * from cart_list where pid = ? and uid = ? and parmname = ?  and userid = ?", new String[] { pid + "", uid + "", parm + "" , userId });
		return c.getCount() > 0;
	}

	/**
	 * 返回购物车数据集
	 * @return 数据集
	 */
	public Cursor queryTheCursor(String userId) {
		// The caller owns the returned cursor and must close it, as query and getCartItemCount do.
		Cursor c = db.rawQuery("SELECT * FROM " + CartListHelper.TABLE_NAME + " where userid = ? order by uid", new String[]{userId});
		return c;
	}

	/**
	 * 删除购物车数据表中的数据
	 * @param id 零食id
	 * @param parm 零食套餐名
	 */
	public void deleteByIdAndParm(Integer id, String parm , String userId) {
		// Removes every row of this product with the given parameter name for this user.
		String sql = "delete from " + CartListHelper.TABLE_NAME + " where pid = "+ id + " and parmname = ?  and userid = ?";
		db.execSQL(sql, new Object[] { String.valueOf(parm), String.valueOf(userId) });
	}

	/**
	 * 删除购物车数据表中的数据
	 * @param id 零食id
	 * @param date 零食套餐日期
	 */
	public void deleteByIdAndDate(Integer id, String date , String userId) {
		String sql = "delete from " + CartListHelper.TABLE_NAME + " where pid = "+ id + " and date = ?  and userid = ?";
		System.out.println(sql);
		db.execSQL(sql, new Object[] { String.valueOf(date), String.valueOf(userId) });
	}

	/**
	 * 根据传入的零食套餐和多个零食ID进行删除购物车数据表中的数据
	 */
	public void deleteByParmAndPid(Integer parm, String userId, Integer... pid) {
		// Returns early because an empty id list would leave q empty, and the substring call below
		// would throw.
		if (pid == null || pid.length == 0)
			return;
		String q = "";
		// Builds one placeholder per id: three ids give "?,?,?," and the trailing comma is then
		// cut to leave "?,?,?".
		for (int i : pid) {
			q += "?,";
		}
		q = q.substring(0, q.length() - 1);
		String sql = "delete from " + CartListHelper.TABLE_NAME + " where parm = " + parm + " and pid in(" + q + ")  and userid = ?";
		// 绑定参数：各零食ID，最后是用户ID
		Object[] args = Arrays.copyOf(pid, pid.length + 1, Object[].class);
		args[pid.length] = String.valueOf(userId);
		db.execSQL(sql, args);
	}
	
	/**
	 * 根据id列表删除购物车商品
	 * @param pid
	 */
	public void deleteByPid(String userId, Integer... pid) {
		// Uses the same placeholder scheme as deleteByParmAndPid but without the parm condition,
		// so every parameter variant of each listed product is removed.
		if (pid == null || pid.length == 0)
			return;
		String q = "";
		for (int i : pid) {
			q += "?,";
		}
		q = q.substring(0, q.length() - 1);
		String sql = "delete from " + CartListHelper.TABLE_NAME + " where pid in(" + q + ")  and userid = ?";
		// 绑定参数：各零食ID，最后是用户ID
		Object[] args = Arrays.copyOf(pid, pid.length + 1, Object[].class);
		args[pid.length] = String.valueOf(userId);
		db.execSQL(sql, args);
	}

	/**
	 * 更新购物车购买数量
	 * @param num 购买数量
	 * @param pid 零食id
	 * @param parm 零食套餐名
	 */
	public void updateNumByParmAndPid(Integer num, Integer pid, String parm , String userId) {
		// Sets the quantity outright, unlike updateNum, which adds to the stored value.
		String sql = "update " + CartListHelper.TABLE_NAME + " set num = " + num + " where pid = "+ pid +" and parmname = ?  and userid = ?";
		db.execSQL(sql, new Object[] { String.valueOf(parm), String.valueOf(userId) });
	}

	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		db.close();
	}

	/**
	 * Empties the table for every user, because no userid condition is applied.
	 */
	public void clearCart() {
		String sql = "delete from cart_list";
		db.execSQL(sql);
	}
}
