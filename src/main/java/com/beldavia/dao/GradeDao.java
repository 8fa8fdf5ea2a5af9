/*
 * Stores students' course grades in the grade table and answers queries over them. insert writes a
 * batch of GradeBean in one transaction, clear wipes every student's rows, and the finders rebuild
 * GradeBean objects from matching rows. The term column also works as a status field: besides term
 * names it may hold two failure markers, which findAllPassByStudentId filters out and
 * hasNotPassPast searches for.
 */
package com.beldavia.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beldavia.dbhelper.DBHelper;

import java.util.ArrayList;
import java.util.List;

import zh.autism.bean.GradeBean;

public class GradeDao {
	DBHelper helper;
	public GradeDao(Context context){
		helper = new DBHelper(context);
	}
	
	/**
	 * 插入成绩表数据
	 * @param grades
	 */
	public void insert(List<GradeBean> grades){
		SQLiteDatabase database = helper.getWritableDatabase();
		// Seven placeholders are bound in the same order as the objs array below; id is not
		// written here.
		String sql = "insert into grade(student_id,course_id,course_name,credit,type,grade,term) values(?,?,?,?,?,?,?)";
		// If any row fails, setTransactionSuccessful is not reached, so endTransaction rolls back
		// the whole batch.
		database.beginTransaction();
		try{
			for(GradeBean bean:grades){
				Object[] objs = {bean.getStudentId(), bean.getCourseId(), bean.getCourseName(),
						bean.getCredit(), bean.getType(), bean.getGrade(), bean.getTerm()};
				database.execSQL(sql, objs);
			}
			database.setTransactionSuccessful();
		}finally{
            database.endTransaction();
		}
		database.close();
	}
	/**
	 * 清空成绩
	 */
	public void clear(){
		SQLiteDatabase database = helper.getWritableDatabase();
		// There is no student filter: this removes grades for all students.
		String sql = "delete from grade";
		database.execSQL(sql);
		database.close();
	}
	/**
	 * 查询全部已通过课程
	 */
	public List<GradeBean> findAllPassByStudentId(String studentId){
		List<GradeBean> grades = new ArrayList<GradeBean>();
		// A null id returns the empty list at once, without opening the database.
		if(studentId == null)
			return grades;
		SQLiteDatabase database = helper.getReadableDatabase();
		String sql = "select * from grade where student_id=?";
		Cursor cursor = database.rawQuery(sql, new String[]{studentId});
		while(cursor.moveToNext()){
			String term = cursor.getString(cursor.getColumnIndex("term"));
			// Filtering is done in Java after fetching every row for the student. Rows whose term
			// holds either failure marker are skipped, and all others count as passed.
			if("尚不及格".equals(term) || "曾不及格".equals(term))
				continue;
			GradeBean bean = new GradeBean();
			bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
			bean.setStudentId(cursor.getString(cursor.getColumnIndex("student_id")));
			bean.setCourseId(cursor.getString(cursor.getColumnIndex("course_id")));
			bean.setCourseName(cursor.getString(cursor.getColumnIndex("course_name")));
			// credit and grade are kept as strings here, unlike the float credit read into
			// CourseBean.
			bean.setCredit(cursor.getString(cursor.getColumnIndex("credit")));
			bean.setType(cursor.getString(cursor.getColumnIndex("type")));
			bean.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
			bean.setTerm(term);
			grades.add(bean);
		}
		cursor.close();
		database.close();
		return grades;
	}
	/**
	 * 获取某个学期的成绩列表	
	 */
	public List<GradeBean> findByTermAndStudentId(String term, String studentId){
		List<GradeBean> grades = new ArrayList<GradeBean>();
		SQLiteDatabase database = helper.getReadableDatabase();
		String sql = "select * from grade where student_id= ? and term = ?";
		// Arguments are bound in SQL order, student first and then term, which is the reverse of
		// this method's parameter order.
		Cursor cursor = database.rawQuery(sql, new String[]{studentId, term});
		while(cursor.moveToNext()){
			GradeBean bean = new GradeBean();
			bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
			bean.setStudentId(cursor.getString(cursor.getColumnIndex("student_id")));
			bean.setCourseId(cursor.getString(cursor.getColumnIndex("course_id")));
			bean.setCourseName(cursor.getString(cursor.getColumnIndex("course_name")));
			bean.setCredit(cursor.getString(cursor.getColumnIndex("credit")));
			bean.setType(cursor.getString(cursor.getColumnIndex("type")));
			bean.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
			bean.setTerm(cursor.getString(cursor.getColumnIndex("term")));
			grades.add(bean);
		}
		cursor.close();
		database.close();
		return grades;
	}
	/**
	 * 查询是否有曾不及格课程
	 * @param studentId
	 * @param courseId
	 */
	public boolean hasNotPassPast(String studentId, String courseId){
		boolean tag = false;
		SQLiteDatabase database = helper.getReadableDatabase();
		String sql = "select * from grade where student_id= ? and course_id = ? and term = ?";
		// The term argument is fixed to the marker "曾不及格", so this checks only that marker and not
		// the other one that findAllPassByStudentId filters out.
		Cursor cursor = database.rawQuery(sql, new String[]{studentId, courseId, "曾不及格"});
		if(cursor.moveToNext()){
			tag = true;
		}
		cursor.close();
		database.close();
		return tag;
	}
}
