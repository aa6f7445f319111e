/*
 * Stores pairs of a codestat string and a time string in one SQLite table and reads them back,
 * through one shared instance whose writable database is opened once in the constructor.
 */
package com.jalvero.phonetoken.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class DbManage {
	/**
	 * 保存数据的数据库
	 */
	public static final String DB_NAME = "CODESTAT";

	/**
	 * 数据库版本
	 */
	public static final int VERSION = 1;
	
	private static DbManage dbMannage;
	
	private SQLiteDatabase db;
	
	private DbManage(Context context) {
		StatisticsDbHelper dbHelper = new StatisticsDbHelper(context, DB_NAME, null, VERSION, 1);
		db = dbHelper.getWritableDatabase();
	}
	/***
	 * 获取DbManage的实例。
	 */
	public synchronized static DbManage getInstance(Context context) {
		// Only the context from the first call is used; later calls get the same instance whatever
		// context they pass.
		if (dbMannage == null) {
			dbMannage = new DbManage(context);
		}
		return dbMannage;
	}
	/***
	 * 保存Action，库表为 CODESTAT
	 */
	public void saveActionStr(String codestat, String time) {
		ContentValues values = new ContentValues();
		values.put("codestat", codestat);
		values.put("time", time);
		// The table name is DB_NAME, the same string given to the helper as the database name.
		db.insert(DB_NAME, null, values);
	}
	/***
	 * 获取Action
	 */
	public Map<String, String> loadActionStr() {
		Map<String,String> map = new HashMap<String, String>();
		Cursor cursor = db.query(DB_NAME, null, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				String codestat = cursor.getString(cursor.getColumnIndex("codestat"));
				String time = cursor.getString(cursor.getColumnIndex("time"));
				// A codestat found in several rows keeps only the time of the last row the cursor
				// reaches, because put replaces the earlier value.
				map.put(codestat,time);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return map;
	}

	public void getActionString(Object[][] obj){
		
	}
	public void delete(){
		// A null where clause removes every row of the table.
		db.delete(DB_NAME, null, null);
	}
}
