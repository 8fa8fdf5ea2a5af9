/*
 * Stores entries in the user_info table, each with a title, time, content and user id. insert adds
 * one row, and insertAll adds a list inside one transaction. findByUserId lists a user's entries,
 * findByUserIdAndTitleAndTime fetches one by that triple, and delete removes all rows. Every
 * method takes a handle from the DBHelper and closes it before returning normally.
 */
package com.beldavia.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beldavia.dbhelper.DBHelper;

import java.util.ArrayList;
import java.util.List;

import zh.autism.bean.UserInfoBean;

/*
 *该类用于封装留言板表的操作
 */
public class UserInfoDao {
	DBHelper helper;
	
	public UserInfoDao(Context context){
		helper=new DBHelper(context);
	}
	
	/**
	 * 插入一条数据
	 * @param bean 信息
	 */
	public void insert(UserInfoBean bean){
		SQLiteDatabase db=helper.getWritableDatabase();
		String sql="insert into user_info(title,time,content,userid) values(?,?,?,?)";
		// A String array passes as the Object[] that execSQL expects; values follow the title,
		// time, content, userid order.
		db.execSQL(sql,new String[]{bean.getTitle(),bean.getTime(),bean.getContent(),bean.getUserId()});
		db.close();
	}
	
	/**
	 * 批量插入
	 */
	public void insertAll(List<UserInfoBean> list){
		SQLiteDatabase db=helper.getWritableDatabase();
		String sql="insert into user_info(title,time,content,userid) values(?,?,?,?)";
		// If any row fails, the transaction ends unmarked and no row from the list is kept.
		db.beginTransaction();
		try{
			for(UserInfoBean bean:list){
				db.execSQL(sql,new String[]{bean.getTitle(),bean.getTime(),bean.getContent(),bean.getUserId()});
			}
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
		db.close();
	}
	
	/**
	 * 由userid找并return list
	 */
	public List<UserInfoBean> findByUserId(String userid){
		List<UserInfoBean> list=new ArrayList<UserInfoBean>();
		SQLiteDatabase db=helper.getReadableDatabase();
		String sql="select * from user_info where userid = ?";
		Cursor cursor=db.rawQuery(sql, new String[]{userid});
		while(cursor.moveToNext()){
			UserInfoBean bean=new UserInfoBean();
			// Filled from the argument, which the where clause matched; the row's id column is not
			// read.
			bean.setUserId(userid);
			bean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			bean.setTime(cursor.getString(cursor.getColumnIndex("time")));
			bean.setContent(cursor.getString(cursor.getColumnIndex("content")));
			list.add(bean);
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * 通过userid,title,time查找
	 */
	public UserInfoBean findByUserIdAndTitleAndTime(String userId,String title,String time){
		UserInfoBean bean=null;
		SQLiteDatabase db=helper.getReadableDatabase();
		String sql="select * from user_info where userid = ? and title = ? and time=?";
		Cursor cursor=db.rawQuery(sql, new String[]{userId,title,time});
		// Only the first match is used and only content comes from the row. The other fields echo
		// the arguments, and null is returned when nothing matches.
		if(cursor.moveToNext()){
			bean=new UserInfoBean();
			bean.setUserId(userId);
			bean.setTitle(title);
			bean.setTime(time);
			bean.setContent(cursor.getString(cursor.getColumnIndex("content")));
		}
		cursor.close();
		db.close();
		return bean;
	}
	/**
	 * 删除
	 */
	public void delete(){
		SQLiteDatabase db=helper.getWritableDatabase();
		String sql="delete from user_info";
		db.execSQL(sql);
		db.close();
	}
}
