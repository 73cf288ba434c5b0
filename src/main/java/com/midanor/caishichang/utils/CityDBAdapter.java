/*
 * Gives read access to a prepackaged region database whose rows hold an id, a parent id (tid) and
 * a name. The constructor copies the database file of the given name from assets into the app's
 * databases folder when no readable copy exists there. open() then opens that file through
 * CityDBHelper, and the query methods look rows up by id, parent or name. Most of them return
 * null, an empty string or -1 before open() has run. close() releases both the database and the
 * helper.
 */
package com.midanor.caishichang.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CityDBAdapter {

	/**
	 * copyDataBase reads the assets and shows its toast through wr.get().
	 */
	private WeakReference<Context> wr;
	private CityDBHelper dbHelper;
	private SQLiteDatabase sqLiteDatabase;
	private String packageName;
	private String dbName;
	private String dbpath;
	private String tableName;

	public CityDBAdapter(Context context, String db, String table) {
		// 将context对象加上弱引用，防止内存泄露
		wr = new WeakReference<Context>(context);
		packageName = wr.get().getApplicationInfo().packageName;// 包名
		dbName = db;
		// The helper gets the full file path, not a bare name, so SQLiteOpenHelper opens exactly
		// the file that createDataBase fills.
		dbpath = context.getDatabasePath(dbName).getPath();
		tableName = table;
		dbHelper = new CityDBHelper(wr.get(), dbpath, null, CityDBHelper.DB_VERSION);
		// setParmeters must run before createDataBase, which reads the folder and asset name set
		// here.
		dbHelper.setParmeters(dbName, tableName, context.getDatabasePath(dbName)
				.getParent() + "/");
		dbHelper.createDataBase();
	}

	public void open() {
		// Must be called before any query. The database stays open until close().
		sqLiteDatabase = dbHelper.getWritableDatabase();
	}

	public Cursor select(String id) {
		// Returns the child rows of the given parent id, or null before open(). The caller closes
		// the cursor.
		Cursor cursor = null;
		if (sqLiteDatabase != null) {
			 cursor = sqLiteDatabase.rawQuery("select id,tid,name from "
					+ tableName + " where tid=?", new String[] { id });
		}
		return cursor;
	}

	/**
	 * 通过三个id查找名称，按id顺序拼接
	 * 
	 * @return 拼接后的名称
	 */
	public String selectById(String id,String id1,String id2) {
		String name = "";
		if (sqLiteDatabase != null) {
			Cursor cursor = sqLiteDatabase.rawQuery("select id,tid,name from "
					+ tableName + " where id in(?,?,?)  ORDER BY id",new String[]{id,id1,id2});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					name = name + cursor.getString(2);
				}
				cursor.close();
			}
		}
		return name;
	}
	
	public int getIdUseStr(String str) {
		// Matches the name anywhere in the table and returns the id of the first row, or -1 when
		// there is none.
		int id=-1;
		Cursor cursor=null;
		if (sqLiteDatabase != null) {
			  cursor = sqLiteDatabase.rawQuery("select id,tid,name from "
					+ tableName + " where name=?", new String[] { str });
		}
		if (cursor.moveToFirst()) {
			id=cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

	/**
	 * 在上级地区(tid，省为0)之下按名称查找id，不同城市下的同名地区不会混淆
	 * 
	 * @return 地区id，找不到为-1
	 */
	public int getIdUseStr(String str, int tid) {
		int id = -1;
		if (sqLiteDatabase != null) {
			// Filtering on tid limits the match to one parent, so the same name under two cities
			// resolves separately.
			Cursor cursor = sqLiteDatabase.rawQuery("select id from "
					+ tableName + " where name=? and tid=?", new String[] { str, tid + "" });
			if (cursor.moveToFirst()) {
				id = cursor.getInt(0);
			}
			cursor.close();
		}
		return id;
	}

	/**
	 * 获取全部城市名称（顶级地区下属、名称长度大于1）
	 * 
	 * @return 城市名称列表，数据库未打开时为null
	 */
	public List<String> getAllCity() {
		List<String> list;
		if (sqLiteDatabase != null) {
			list = new ArrayList<String>();
			// Uses the fixed table name china_city instead of tableName. Cities are rows whose
			// parent is a top-level (tid 0) row, and length > 1 leaves out one-character names.
			Cursor cursor = sqLiteDatabase
					.rawQuery(
							"select name from china_city where tid in ( select id from china_city where tid = 0) and length(name) > 1",
							null);

			while (cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
			return list;
		}
		return null;
	}
	
	
	public List<String> getRegionByCity(String name) {
		List<String> list;
		if (sqLiteDatabase != null) {
			list = new ArrayList<String>();
			// The inner query finds the city by name and skips top-level rows. If it finds
			// nothing, "tid = NULL" matches nothing and the list is empty; if it finds several,
			// SQLite uses the first.
			Cursor cursor = sqLiteDatabase
					.rawQuery(
							"select name from china_city where tid = (select id from china_city where name = ? and tid != 0)",
							new String[] { name });

			while (cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
			return list;
		}
		return null;
	}
	
	

	// 创建一个辅助类来帮助创建数据库
	public class CityDBHelper extends SQLiteOpenHelper {

		// 指向创建好的数据库文件的路径
		private String dbpath;
		// 上下文对象
		private Context context;
		// 版本信息
		private static final int DB_VERSION = 1;
		// 数据库名称
		@SuppressWarnings("unused")
		private String dbName;
		// 表名称
		@SuppressWarnings("unused")
		private String tableName;
		// 保存数据库的目标目录
		private String dirpath;

		public CityDBHelper(Context context, String name,
				SQLiteDatabase.CursorFactory cursorFactory, int version) {
			// The cursor factory is ignored and null is passed on. name is the full path and is
			// also kept as dbpath.
			super(context, name, null, version);
			this.context = context;
			dbpath = name;
		}

		public CityDBHelper(Context context, String name, int version) {
			this(context, name, null, version);
		}

		public CityDBHelper(Context context, String name) {
			this(context, name, DB_VERSION);
		}

		/**
		 * 设置相关数据库参数
		 * 
		 * @param dbname
		 *            数据库名称
		 * @param tablename
		 *            表名称
		 * @param dir
		 *            数据库的目标路径--包名/databases/目录
		 */
		public void setParmeters(String dbname, String tablename, String dir) {
			this.dbName = dbname;
			this.tableName = tablename;
			this.dirpath = dir;
		}

		/**
		 * 数据库不存在时，从assets复制创建
		 */
		public void createDataBase() {
			// 如果数据库文件已经存在，则直接使用
			if (checkDataBase()) {
				// A readable existing file is used as is, so a changed asset reaches only installs
				// without a copy yet.
				return;
			}

			File f = new File(dirpath);
			if (!f.exists()) {
				f.mkdir();
			}
			// 删除以前的数据库文件--如果存在的话
			// 重新生成一个数据库文件
			File dbf = new File(dbpath);
			if (dbf.exists()) {
				// A leftover file that failed the read-only open is deleted before copying.
				dbf.delete();
			}
			// Creates an empty database file at dbpath, which copyDataBase then overwrites byte
			// for byte.
			SQLiteDatabase.openOrCreateDatabase(dbpath, null);

			// 将Assets中的数据库文件复制的数据库文件目录中
			copyDataBase();

		}

		/**
		 * 将assets中的数据库文件复制到目的数据文件目录中
		 */
		private void copyDataBase() {

			try {
				InputStream is = wr.get().getResources().getAssets()
						.open(dbName);
				FileOutputStream os = new FileOutputStream(dbpath);
				byte[] buffer = new byte[1024];
				int length;
				// Copies in 1 KB chunks until read returns -1 at the end of the stream.
				while ((length = is.read(buffer)) > 0) {
					os.write(buffer, 0, length);
				}
				os.flush();
				os.close();
				is.close();
			} catch (IOException e) {
				// A failed copy is only logged and toasted. Construction still finishes, and
				// open() later uses whatever file is at dbpath.
				e.printStackTrace();
				Toast.makeText(wr.get(), "打开数据库失败!", Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * 查看数据库是已经存在
		 * 
		 * @return true 存在 false 不存在
		 */
		private boolean checkDataBase() {
			SQLiteDatabase checkDB = null;

			try {
				// The read-only open is the existence test: any SQLiteException, from a missing or
				// corrupt file, counts as absent.
				checkDB = SQLiteDatabase.openDatabase(dbpath, null,
						SQLiteDatabase.OPEN_READONLY);
			} catch (SQLiteException e) {

			}

			if (checkDB != null) {
				checkDB.close();
			}

			return checkDB == null ? false : true;
		}

		/**
		 * onCreate and onUpgrade do nothing because the schema and data come with the copied file.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}

	public void close() {
		// Each of the two is closed only if it is set.
		if (sqLiteDatabase != null)
			sqLiteDatabase.close();
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

}
