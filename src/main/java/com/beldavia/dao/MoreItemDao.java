/*
 * Keeps a list of named links in the more_item table. insertAll appends a batch of name/link pairs
 * in one transaction, findAll reads every row back as MoreItemBean objects, and clear deletes them
 * all. insertAll only appends and leaves existing rows in place.
 */
package com.beldavia.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beldavia.dbhelper.DBHelper;

import java.util.ArrayList;
import java.util.List;

import zh.autism.bean.MoreItemBean;

public class MoreItemDao {
	DBHelper helper;
	public MoreItemDao(Context context){
		helper = new DBHelper(context);
	}
	/**
	 * 在事务中批量插入记录
	 */
	public void insertAll(List<MoreItemBean> beans){
		SQLiteDatabase database = helper.getWritableDatabase();
		String sql = "insert into more_item(name,link) values(?,?)";
		// A failure in any insert leaves setTransactionSuccessful unreached, so endTransaction
		// rolls back the whole batch.
		database.beginTransaction();
		try{
			for(MoreItemBean bean:beans){
				Object[] objs = {bean.getName(), bean.getLink()};
				database.execSQL(sql, objs);
			}
			database.setTransactionSuccessful();
		}finally{
            database.endTransaction();
		}
		database.close();
	}
	/**
	 * 查询所有数据
	 */
	public List<MoreItemBean> findAll(){
		List<MoreItemBean> beans = new ArrayList<>();
		SQLiteDatabase database = helper.getReadableDatabase();
		// There is no ORDER BY; an empty table yields an empty list, not null.
		String sql = "select * from more_item";
		Cursor cursor = database.rawQuery(sql, null);
		while(cursor.moveToNext()){
			MoreItemBean bean = new MoreItemBean();
			bean.setName(cursor.getString(cursor.getColumnIndex("name")));
			bean.setLink(cursor.getString(cursor.getColumnIndex("link")));
			beans.add(bean);
		}
		cursor.close();
		database.close();
		return beans;
	}
	/**
	 * 清空表
	 */
	public void clear(){
		SQLiteDatabase database = helper.getWritableDatabase();
		String sql = "delete from more_item";
		database.execSQL(sql);
		database.close();
	}
}
