/*
 * Manages exam rows in the test table, each holding a student id, name, place (district, building,
 * room), course, week, day and time. insert stores a list in one transaction, and delete and
 * update address a row by its id. findById, findByStudentId and findAll turn rows into TestBean
 * objects, existByStudentIdAndCourse tests a pair, and clearByStudentId removes one student's
 * rows. Each method opens a handle from the DBHelper and closes it before returning normally, so
 * calls share nothing but the table itself.
 */
package com.beldavia.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beldavia.dbhelper.DBHelper;

import java.util.ArrayList;
import java.util.List;

import zh.autism.bean.TestBean;

/*
 *该类用于封装考试表操作
 */
public class TestDao {
	/**
	 * Made from the constructor's Context and reused by every method.
	 */
	DBHelper helper;
	
	public TestDao(Context context){
		helper=new DBHelper(context);
	}
	
	/**
	 * 插入list中所有信息
	 */
	public void insert(List<TestBean> list){
		SQLiteDatabase db=helper.getWritableDatabase();
		String sql="insert into test(student_id,name,district,teaching_building,room,course,week,day,time) values(?,?,?,?,?,?,?,?,?)";
		// A failure on any row ends the transaction without setTransactionSuccessful, so none of
		// the list is kept; an empty list commits nothing.
		db.beginTransaction();
		try {
			for(TestBean bean:list){
				// Nine values, in the same order as the column list above.
				Object[] objs={bean.getStudentId(),bean.getName(),bean.getDistrict(),bean.getTeachingBuilding(),
						bean.getRoom(),bean.getCourse(),bean.getWeek(),bean.getDay(),bean.getTime()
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
	 * 根据考试信息id删除bean中信息
	 */
	public void delete(TestBean bean){
		SQLiteDatabase db=helper.getWritableDatabase();
		String sql="delete from test where id = ?";
		// Only the bean's id is used; if no row has that id, nothing is removed.
		Object[] objs={bean.getId()};
		db.execSQL(sql,objs);
		db.close();
	}
	
	/**
	 * 更新bean中信息
	 */
	public void update(TestBean bean){
		SQLiteDatabase db=helper.getWritableDatabase();
		String sql="update test set student_id = ?,name = ?, district = ?, teaching_building = ?,room = ?, course = ?, week = ?, day = ?, time = ? where id = ?";
		// The id comes last to fill the where placeholder; every other column is overwritten with
		// the bean's values.
		Object[] objs={bean.getStudentId(),bean.getName(),bean.getDistrict(),bean.getTeachingBuilding(),
				bean.getRoom(),bean.getCourse(),bean.getWeek(),bean.getDay(),bean.getTime(),bean.getId()};
		db.execSQL(sql,objs);
		db.close();
	}
	
	/**
	 * 根据id查找考试信息
	 */
	public TestBean findById(int id){
		TestBean bean=null;
		SQLiteDatabase db=helper.getWritableDatabase();
		String sql="select * from test where id = ?";
		// rawQuery takes string arguments, so the int is turned into text, for example 7 becomes
		// "7".
		Cursor cursor=db.rawQuery(sql, new String[]{""+id});
		// Returns null when no row has this id.
		if(cursor.moveToNext()){
			bean=new TestBean();
			// Set from the parameter, which equals the matched row's id.
			bean.setId(id);
			bean.setStudentId(cursor.getString(cursor.getColumnIndex("student_id")));
			bean.setName(cursor.getString(cursor.getColumnIndex("name")));
			bean.setDistrict(cursor.getString(cursor.getColumnIndex("district")));
			bean.setTeachingBuilding(cursor.getString(cursor.getColumnIndex("teaching_building")));
			bean.setRoom(cursor.getString(cursor.getColumnIndex("room")));
			bean.setCourse(cursor.getString(cursor.getColumnIndex("course")));
			bean.setWeek(cursor.getString(cursor.getColumnIndex("week")));
			bean.setDay(cursor.getString(cursor.getColumnIndex("day")));
			bean.setTime(cursor.getString(cursor.getColumnIndex("time")));
		}
		cursor.close();
		db.close();
		return bean;
	}
	
	/**
	 * 根据studentId查找
	 */
	public List<TestBean> findByStudentId(String studentId){
		List<TestBean> list=new ArrayList<TestBean>();
		SQLiteDatabase db=helper.getWritableDatabase();
		String sql="select * from test where student_id = ?";
		Cursor cursor=db.rawQuery(sql, new String[]{studentId});
		// Same column mapping as findAll; an unknown student yields an empty list.
		while(cursor.moveToNext()){
			TestBean bean=new TestBean();
			bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
			bean.setStudentId(cursor.getString(cursor.getColumnIndex("student_id")));
			bean.setName(cursor.getString(cursor.getColumnIndex("name")));
			bean.setDistrict(cursor.getString(cursor.getColumnIndex("district")));
			bean.setTeachingBuilding(cursor.getString(cursor.getColumnIndex("teaching_building")));
			bean.setRoom(cursor.getString(cursor.getColumnIndex("room")));
			bean.setCourse(cursor.getString(cursor.getColumnIndex("course")));
			bean.setWeek(cursor.getString(cursor.getColumnIndex("week")));
			bean.setDay(cursor.getString(cursor.getColumnIndex("day")));
			bean.setTime(cursor.getString(cursor.getColumnIndex("time")));
			
			list.add(bean);
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * 查找所有信息
	 */
	public List<TestBean> findAll(){
		List<TestBean> list=new ArrayList<TestBean>();
		SQLiteDatabase db=helper.getReadableDatabase();
		String sql="select * from test";
		// No where clause and no bind arguments, so every exam row is returned in cursor order.
		Cursor cursor=db.rawQuery(sql,null);
		while(cursor.moveToNext()){
			TestBean bean=new TestBean();
			bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
			bean.setStudentId(cursor.getString(cursor.getColumnIndex("student_id")));
			bean.setName(cursor.getString(cursor.getColumnIndex("name")));
			bean.setDistrict(cursor.getString(cursor.getColumnIndex("district")));
			bean.setTeachingBuilding(cursor.getString(cursor.getColumnIndex("teaching_building")));
			bean.setRoom(cursor.getString(cursor.getColumnIndex("room")));
			bean.setCourse(cursor.getString(cursor.getColumnIndex("course")));
			bean.setWeek(cursor.getString(cursor.getColumnIndex("week")));
			bean.setDay(cursor.getString(cursor.getColumnIndex("day")));
			bean.setTime(cursor.getString(cursor.getColumnIndex("time")));
			
			list.add(bean);
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * 判断数据是否存在
	 */
	public boolean existByStudentIdAndCourse(String studentId,String course){
		boolean tag=false;
		SQLiteDatabase db=helper.getReadableDatabase();
		String sql="select * from test where student_id=? and course=?";
		Cursor cursor=db.rawQuery(sql, new String[]{studentId,course});
		// True as soon as one row matches both student and course.
		if(cursor.moveToNext()){
			tag=true;
		}
		cursor.close();
		db.close();
		return tag;
	}
	
	/**
	 * 根据studentId清空表
	 */
	public void clearByStudentId(String studentId){
		SQLiteDatabase db=helper.getReadableDatabase();
		String sql="delete from test where student_id=?";
		// Removes only rows whose student_id equals the argument; other students' exams stay.
		db.execSQL(sql,new Object[]{studentId});
		db.close();
	}
}
