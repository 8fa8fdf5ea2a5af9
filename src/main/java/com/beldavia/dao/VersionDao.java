/*
 * Keeps a version record in the version table: update writes it and findVersion reads it, each
 * with its own handle from the DBHelper.
 */
package com.beldavia.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beldavia.dbhelper.DBHelper;

/*
 *该类用于封装版本表的操作
 */
public class VersionDao {
	private DBHelper helper;
	
	public VersionDao(Context context){
		helper=new DBHelper(context);
	}
	
	/**
	 * 修改版本号
	 * @param version  版本号
	 */
	public void update(String version){
		SQLiteDatabase db=helper.getWritableDatabase();
		// No where clause, so every row's record is set.
		String sql="update version set record = ?";
		Object[] objs={version};
		db.execSQL(sql, objs);
		db.close();
	}
	
	/**
	 * 查询版本号
	 */
	public String findVersion(){
		String version=null;
		SQLiteDatabase db=helper.getReadableDatabase();
		String sql="select * from version";
		Cursor cursor=db.rawQuery(sql, null);
		// Reads only the first row; an empty table gives null.
		if(cursor.moveToNext()){
			version=cursor.getString(cursor.getColumnIndex("record"));
		}
		cursor.close();
		db.close();
		return version;
	}
}
