/*
 * Reads and writes the teacher_student table through SQLite handles from a DBHelper built with the
 * given Context. insert writes a whole list of students in one transaction. findByCourseBrief and
 * findByStudentId map matching rows onto StudentBean objects, existByCourseInfo only tests whether
 * a course has any rows, and clear empties the table. Each method gets its own database handle and
 * closes it before a normal return, so calls need no particular order and no handle is kept
 * between them.
 */
package com.beldavia.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beldavia.dbhelper.DBHelper;

import java.util.ArrayList;
import java.util.List;

import zh.autism.bean.StudentBean;

/*
 *该类用于封装学生信息表的操作
 */
public class TeacherStudentDao {
	/**
	 * Built once per DAO from the constructor's Context; every method asks it for a fresh
	 * database.
	 */
	DBHelper helper;
	
	public TeacherStudentDao(Context context){
		helper=new DBHelper(context);
	}
	
	/**
	 * 插入list中信息
	 */
	public void insert(List<StudentBean> list){
		SQLiteDatabase db=helper.getWritableDatabase();
		String sql="insert into teacher_student(student_id, student_name, gender,college, major, grade, type, course_info) values(?, ?, ?, ?, ?, ?, ?, ?)";
		// All rows go into one transaction: if any execSQL throws, endTransaction runs without
		// setTransactionSuccessful and none of the list is kept. An empty list commits nothing.
		db.beginTransaction();
		try {
			for(StudentBean bean:list){
				// Values must follow the column order of the insert statement, eight in all.
				Object[] objs={
						bean.getStudentId(),
						bean.getStudentName(),
						bean.getGender(),
						bean.getCollege(),
						bean.getMajor(),
						bean.getGrade(),
						bean.getType(),
						bean.getCourseInfo()
				};
				db.execSQL(sql,objs);
			}
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
		db.close();
	}
	
	/**
	 * 根据课程简介查找学生列表
	 * @param courseBrief  课程简介
	 */
	public List<StudentBean> findByCourseBrief(String courseBrief){
		List<StudentBean> list=new ArrayList<StudentBean>();
		SQLiteDatabase db=helper.getReadableDatabase();
		String sql="select * from teacher_student where course_info=?";
		Cursor cursor=db.rawQuery(sql, new String[]{courseBrief});
		while(cursor.moveToNext()){
			StudentBean bean=new StudentBean();
			bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
			bean.setCollege(cursor.getString(cursor.getColumnIndex("college")));
			bean.setStudentId(cursor.getString(cursor.getColumnIndex("student_id")));
			bean.setStudentName(cursor.getString(cursor.getColumnIndex("student_name")));
			bean.setGender(cursor.getString(cursor.getColumnIndex("gender")));
			bean.setMajor(cursor.getString(cursor.getColumnIndex("major")));
			bean.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
			bean.setType(cursor.getString(cursor.getColumnIndex("type")));
			// Taken from the argument rather than the column, since the where clause matched
			// course_info against it.
			bean.setCourseInfo(courseBrief);
			
			list.add(bean);
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * 根据学号查找学生信息
	 * @param studentId  学生id
	 */
	public StudentBean findByStudentId(String studentId){
		SQLiteDatabase db=helper.getReadableDatabase();
		String sql="select * from teacher_student where student_id=?";
		Cursor cursor=db.rawQuery(sql, new String[]{studentId});
		StudentBean bean=null;
		// Only the first matching row is read; when student_id has no match the method returns
		// null.
		if(cursor.moveToNext()){
			bean=new StudentBean();
			bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
			bean.setCollege(cursor.getString(cursor.getColumnIndex("college")));
			bean.setStudentId(cursor.getString(cursor.getColumnIndex("student_id")));
			bean.setStudentName(cursor.getString(cursor.getColumnIndex("student_name")));
			bean.setGender(cursor.getString(cursor.getColumnIndex("gender")));
			bean.setMajor(cursor.getString(cursor.getColumnIndex("major")));
			bean.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
			bean.setType(cursor.getString(cursor.getColumnIndex("type")));
			bean.setCourseInfo(cursor.getString(cursor.getColumnIndex("course_info")));
		}
		cursor.close();
		db.close();
		return bean;
	}
	
	/**
	 * 根据课程info判断是否存在数据
	 * @param courseBrief  课程简介
	 */
	public boolean existByCourseInfo(String courseBrief){
		boolean tag=false;
		SQLiteDatabase db=helper.getReadableDatabase();
		String sql="select * from teacher_student where course_info=?";
		Cursor cursor=db.rawQuery(sql, new String[]{courseBrief});
		// One row is enough to answer, so the selected columns are never read.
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
		String sql="delete from teacher_student";
		db.execSQL(sql);
		db.close();
	}
}
