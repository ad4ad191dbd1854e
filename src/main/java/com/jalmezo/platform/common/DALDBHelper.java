/*
 * Keeps saved accounts in a SQLite table with one row per unique username, ordered by insertion
 * id. The helper is a singleton tied to DALDataCenter's current Context: getInstance closes it and
 * builds a new one whenever that Context changes. update replaces any row with the same username
 * inside one transaction, so that account moves to the end of the id order and becomes the newest.
 * query returns all rows oldest first, queryWithUserName returns one row or null, and delete
 * reports -1 when nothing was removed.
 */
package com.jalmezo.platform.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalmezo.platform.model.DALDBUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的账号, 一个用户名一行, 按保存先后排序 (最后一个为最新)
 */
public class DALDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "dal_users.db";
	private static final String TABLE = "dal_user";

	private static DALDBHelper instance;
	private final Context mContext;

	private DALDBHelper(Context context) {
		// Schema version 1; raising it runs onUpgrade, which drops every saved account.
		super(context, DB_NAME, null, 1);
		mContext = context;
	}

	/**
	 * 使用 DALDataCenter 的 context; init 换了 context 时跟着换
	 */
	public static synchronized DALDBHelper getInstance() {
		Context context = DALDataCenter.getInstance().mContext;
		// Compares Context identity, so init with a new activity closes the old helper and builds
		// a new one on the next call.
		if (instance == null || instance.mContext != context) {
			if (instance != null) {
				instance.close();
			}
			instance = new DALDBHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keeps ids from being reused, so a new insert always sorts after every
		// existing row; UNIQUE allows one row per username.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, username TEXT UNIQUE, password TEXT, ltime TEXT, ltoken TEXT, mobile TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops the table and its data, then rebuilds the empty schema.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * 全部账号, 最早保存的在前
	 */
	public List<DALDBUser> query() {
		return query(null, null);
	}

	public DALDBUser queryWithUserName(String userName) {
		List<DALDBUser> users = query("username=?", new String[] { userName });
		// The username is unique, so the list has at most one row.
		return users.size() > 0 ? users.get(0) : null;
	}

	/**
	 * 保存为最新的账号 (同名的旧记录被替换)
	 */
	public long update(DALDBUser user) {
		ContentValues values = new ContentValues();
		values.put("uid", user.userId);
		values.put("username", user.userName);
		values.put("password", user.password);
		values.put("ltime", user.ltime);
		values.put("ltoken", user.ltoken);
		values.put("mobile", user.mobile);
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// Deleting first lets the insert succeed under the UNIQUE constraint and gives the
			// account a higher id: with a(1) and b(2), update(a) leaves b(2), a(3), and query then
			// returns b before a.
			db.delete(TABLE, "username=?", new String[] { user.userName });
			long id = db.insert(TABLE, null, values);
			db.setTransactionSuccessful();
			// The id is the new row id; if anything throws before setTransactionSuccessful,
			// endTransaction rolls back the delete as well.
			return id;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 删除账号, 失败返回 -1
	 */
	public long delete(DALDBUser user) {
		try {
			int count = getWritableDatabase().delete(TABLE, "username=?", new String[] { user.userName });
			// A count of 0, meaning no such username, is turned into -1, so 0 is never returned.
			return count > 0 ? count : -1;
		} catch (Exception e) {
			DALLog.e("DALDBHelper delete error=" + e.getMessage());
			return -1;
		}
	}

	private List<DALDBUser> query(String selection, String[] args) {
		List<DALDBUser> users = new ArrayList<DALDBUser>();
		// A null selection returns every row; "_id ASC" puts the oldest first.
		Cursor cursor = getReadableDatabase().query(TABLE, null, selection, args, null, null, "_id ASC");
		try {
			while (cursor.moveToNext()) {
				DALDBUser user = new DALDBUser();
				// getColumnIndexOrThrow throws if the column is missing from the table.
				user.userId = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
				user.userName = cursor.getString(cursor.getColumnIndexOrThrow("username"));
				user.password = cursor.getString(cursor.getColumnIndexOrThrow("password"));
				user.ltime = cursor.getString(cursor.getColumnIndexOrThrow("ltime"));
				user.ltoken = cursor.getString(cursor.getColumnIndexOrThrow("ltoken"));
				user.mobile = cursor.getString(cursor.getColumnIndexOrThrow("mobile"));
				users.add(user);
			}
		} finally {
			cursor.close();
		}
		return users;
	}
}
