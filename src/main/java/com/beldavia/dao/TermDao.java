/*
 * Keeps term names per student in the term table. insert adds one row, findTermNameByStudentId
 * lists the names for a student, existByTermNameAndStudentId checks a pair, and delete and clear
 * each remove every row. Every method opens its own handle from the DBHelper and closes it before
 * returning normally.
 */
package com.beldavia.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beldavia.dbhelper.DBHelper;

import java.util.ArrayList;
import java.util.List;

/*
 *该类用于封装学期表的操作
 */
public class TermDao {
	/**
	 * Created from the Context; each call gets and closes its own database.
	 */
	DBHelper helper;
	
	public TermDao(Context context){
		helper=new DBHelper(context);
	}
	
	/**
	 * 插入一条数据
	 * @param termName  学期名称
	 * @param studentId  学生id
	 */
	public void insert(String termName,String studentId){
		// Nothing here checks for an existing pair; existByTermNameAndStudentId lets a caller test
		// before inserting.
		SQLiteDatabase db=helper.getWritableDatabase();
		String sql="insert into term(term_name,student_id) values(?,?)";
		Object[] objs={termName,studentId};
		db.execSQL(sql,objs);
		db.close();
	}
	
	/**
	 * 清空表
	 */
	public void delete(){
		SQLiteDatabase db=helper.getWritableDatabase();
		String sql="delete from term";
		db.execSQL(sql);
		db.close();
	}
	
	/**
	 * 根据学生id查找学期名称
	 * @param studentId  学生id
	 */
	public List<String> findTermNameByStudentId(String studentId){
		List<String> list=new ArrayList<String>();
		SQLiteDatabase db=helper.getReadableDatabase();
		String sql="select * from term where student_id = ?";
		Cursor cursor=db.rawQuery(sql, new String[]{studentId});
		// Names come back in cursor order; an unknown student gives an empty list, not null.
		while(cursor.moveToNext()){
			list.add(cursor.getString(cursor.getColumnIndex("term_name")));
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * 判断是否存在数据
	 * @param term  学期名称
	 * @param studentId  学生id
	 */
	public boolean existByTermNameAndStudentId(String term,String studentId){
		boolean tag=false;
		SQLiteDatabase db=helper.getReadableDatabase();
		String sql="select * from term where term_name = ? and student_id = ?";
		Cursor cursor=db.rawQuery(sql, new String[]{term,studentId});
		if(cursor.moveToNext()){
			tag=true;
		}
		cursor.close();
		db.close();
		return tag;
	}
	
	/**
	 * 清空表
	 */
	public void clear(){
		SQLiteDatabase db=helper.getWritableDatabase();
		String sql="delete from term";
		db.execSQL(sql);
		db.close();
	}
}
