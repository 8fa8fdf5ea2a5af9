/*
 * Remembers which remote file addresses have been downloaded and where each one was saved, as
 * urlname/filename pairs in the download table. insert records a pair, findByUrlName looks up the
 * path and delete removes the record. Each call opens and closes its own database.
 */
package com.beldavia.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beldavia.dbhelper.DBHelper;

public class DownloadDao {
	private DBHelper helper;
	public DownloadDao(Context context){
		helper = new DBHelper(context);
	}
	/**
	 * 插入记录
	 * @param URLName
	 * @param filePath
	 */
	public void insert(String URLName, String filePath){
		SQLiteDatabase database = helper.getWritableDatabase();
		String sql = "insert into download(urlname,filename) values(?,?)";
		database.execSQL(sql, new Object[]{URLName, filePath});
		database.close();
	}
	/**
	 * 删除记录
	 * @param URLName
	 */
	public void delete(String URLName){
		SQLiteDatabase database = helper.getWritableDatabase();
		String sql = "delete from download where urlname = ?";
		database.execSQL(sql, new Object[]{URLName});
		database.close();
	}
	/**
	 * 根据文件网络地址，查看是否已下载过
	 * @param URLName
	 * @return 文件存储路径
	 */
	public String findByUrlName(String URLName){
		String filePath = null;
		SQLiteDatabase database = helper.getReadableDatabase();
		String sql = "select * from download where urlname = ?";
		Cursor cursor = database.rawQuery(sql, new String[]{URLName});
		// If several rows share the URL, the loop keeps the last one's path; if none match, null
		// is returned.
		while(cursor.moveToNext()){
			filePath = cursor.getString(cursor.getColumnIndex("filename"));
		}
		cursor.close();
		database.close();
		return filePath;
	}
}
