/*
 * Keeps the class-period time ranges in the course_time table, one text row per period. Rows come
 * either from a caller's list via insert or from update, which picks one of two fixed six-period
 * schedules by the current month. findAll returns the rows and clear empties the table. Both
 * writers only append inside a transaction, so existing rows remain unless clear runs first.
 */
package com.beldavia.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beldavia.dbhelper.DBHelper;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CourseTimeDao {
	DBHelper helper;
	public CourseTimeDao(Context context){
		helper = new DBHelper(context);
	}
	/**
	 * 插入多条上课时间记录
	 * @param list 时间信息 ，手动插入
	 */
	public void insert(List<String> list){
		SQLiteDatabase database = helper.getWritableDatabase();
		String sql = "insert into course_time(time) values(?)";
		database.beginTransaction();
		try{
			for(String s:list){
				database.execSQL(sql, new Object[]{s});
			}
			database.setTransactionSuccessful();
		}finally{
            database.endTransaction();
		}
		database.close();
	}
	
	/**
	 * 插入上课时间（根据系统时间自动判断作息）
	 */
	@SuppressLint("SimpleDateFormat")
	public void update(){
		String[] times;
		// The month comes from the system clock by formatting as MM_dd and splitting on the
		// underscore; for example, July 3 gives "07_03" and month 7.
		SimpleDateFormat sdformat = new SimpleDateFormat("MM_dd");
		Date date = new Date(System.currentTimeMillis());
		String[] monthDay = sdformat.format(date).split("_");
		int month = Integer.valueOf(monthDay[0]);
		// 5~9月使用夏季作息时间
		if(month >= 5 && month < 10){
			times = new String[]{"08:00-09:40", "10:00-11:40", "14:00-15:40",
					"16:00-17:40", "19:00-20:40", "20:50-22:00"};
		}else{
			times = new String[]{"08:00-09:40", "10:00-11:40", "13:30-15:10",
					"15:30-17:10", "18:30-20:10", "20:20-22:00"};
		}
		SQLiteDatabase database = helper.getWritableDatabase();
		String sql = "insert into course_time(time) values(?)";
		database.beginTransaction();
		try{
			for(String s:times){
				database.execSQL(sql, new Object[]{s});
			}
			database.setTransactionSuccessful();
		}finally{
            database.endTransaction();
		}
		database.close();
	}
	
	/**
	 * 获取所有的时间信息
	 */
	public List<String> findAll(){
		List<String> list = new ArrayList<String>();
		SQLiteDatabase database = helper.getReadableDatabase();
		// There is no ORDER BY; the list comes back in the order SQLite returns rows.
		String sql = "select * from course_time";
		Cursor cursor = database.rawQuery(sql, null);
		while(cursor.moveToNext()){
			String s = cursor.getString(cursor.getColumnIndex("time"));
			list.add(s);
		}
		cursor.close();
		database.close();
		return list;
	}
	/**
	 * 清空数据表
	 */
	public void clear(){
		SQLiteDatabase database = helper.getWritableDatabase();
		String sql = "delete from course_time";
		database.execSQL(sql);
		database.close();
	}
}
