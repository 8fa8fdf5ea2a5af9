/*
 * Stores and reads course timetable rows in the course table of the SQLite database reached
 * through DBHelper. Every method gets its own database handle from the shared helper, runs one
 * statement or one batch, and closes the handle before returning, so callers have no open or close
 * step and no call order to follow. Lists of CourseBean go in through insert inside one
 * transaction. The find methods rebuild CourseBean objects column by column from rows matched on
 * the student_id column, which the teacher-named methods also use. The existence checks return
 * true as soon as one matching row is found.
 */
package com.beldavia.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beldavia.dbhelper.DBHelper;

import java.util.ArrayList;
import java.util.List;

import zh.autism.bean.CourseBean;

public class CourseDao {
	/**
	 * Helper created per DAO instance; each method asks it for a fresh readable or writable
	 * database and closes that database when done.
	 */
	DBHelper helper;
	public CourseDao(Context context){
		helper = new DBHelper(context);
	}
	/**
	 * 插入多条课程信息
	 * @param beans
	 */
	public void insert(List<CourseBean> beans){
		SQLiteDatabase database = helper.getWritableDatabase();
		// The 17 placeholders follow the column order listed here, and the objs array below must
		// keep that same order or values land in the wrong columns. The id column is not written
		// here; the find methods read it back.
		String sql = "insert into course(student_id, course_brief, college,"
				+"course_id, course_name, order_number, credit, test_type, teacher_name,"
				+"week, day, section, district, building, classroom, capacity, student_number) "
				+"values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// All rows are written in one transaction. If any execSQL throws, setTransactionSuccessful
		// is skipped and endTransaction rolls back every row of the batch.
		database.beginTransaction();
		try{
			for(CourseBean bean:beans){
				// The array order mirrors the column list: studentId is first and studentNumber is
				// seventeenth.
				Object[] objs = {bean.getStudentId(), bean.getCourseBrief(), bean.getCollege(),
						bean.getCourseId(), bean.getCourseName(), bean.getOrderNumber(), bean.getCredit(),
						bean.getTestType(), bean.getTeacherName(), bean.getWeek(), bean.getDay(),
						bean.getSection(), bean.getDistrict(), bean.getBuilding(), bean.getClassroom(),
						bean.getCapacity(), bean.getStudentNumber()};
				database.execSQL(sql, objs);
			}
			database.setTransactionSuccessful();
		}finally{
            database.endTransaction();
		}
		database.close();
	}
	/**
	 * 判断是否存在某条课程信息（根据老师id、课程号、上课时间、课程教室）
	 */
	public boolean existByBean(CourseBean bean){
		boolean tag = false;
		SQLiteDatabase database = helper.getReadableDatabase();
		// A row counts as existing only if all seven fields match exactly: student_id, course_id,
		// section, order_number, week, day and classroom. Other columns such as course_name are
		// ignored.
		String sql = "select * from course where student_id=? and course_id=? "
				+"and section=? and order_number=? and week=? "
				+"and day=? and classroom=?";
		// rawQuery binds only strings, so the int day is turned into text; for example, day 3
		// becomes "3".
		Cursor cursor = database.rawQuery(sql, new String[]{bean.getStudentId(), 
				bean.getCourseId(), bean.getSection(), bean.getOrderNumber(),
				bean.getWeek(), bean.getDay()+"", bean.getClassroom()});
		// One moveToNext is enough: it gives true if at least one row matched and false on an
		// empty result.
		if(cursor.moveToNext()){
			tag = true;
		}
		cursor.close();
		database.close();
		return tag;
	}
	/**
	 * 根据课程号和序号，判断该课程在该老师课表中是否存在
	 */
	public boolean existByCourseIdAndOrder(String teacherId, String courseId, String order){
		boolean tag = false;
		SQLiteDatabase database = helper.getReadableDatabase();
		// Only the id column is selected because just the presence of a row matters; teacherId is
		// matched against student_id.
		String sql = "select id from course where student_id=? and course_id=? and order_number=?";
		Cursor cursor = database.rawQuery(sql, new String[]{teacherId, courseId, order});
		if(cursor.moveToNext()){
			tag = true;
		}
		cursor.close();
		database.close();
		return tag;
	}
	/**
	 * 更新一条课程信息
	 */
	public void update(CourseBean bean){
		SQLiteDatabase database = helper.getWritableDatabase();
		// Only the seven key fields are rewritten, and all other columns keep their stored values.
		// The row is picked by id, so bean.getId() must hold the id read back by a find method; if
		// no row has that id, nothing changes.
		String sql = "update course set student_id=?, course_id=?, "
				+"section=?, order_number=?, week=?, "
				+"day=?, classroom=? where id = ?";
		Object[] objs = {bean.getStudentId(), bean.getCourseId(), bean.getSection(),
				bean.getOrderNumber(), bean.getWeek(), bean.getDay()+"", bean.getClassroom(),
				bean.getId()+""};
		database.execSQL(sql, objs);
		database.close();
	}
	/**
	 * 删除一条课程信息
	 */
	public void delete(CourseBean bean){
		SQLiteDatabase database = helper.getWritableDatabase();
		// Deletes by id only; the other fields of bean are not consulted.
		String sql = "delete from course where id = ?";
		Object[] objs = {bean.getId()};
		database.execSQL(sql, objs);
		database.close();
	}
	/**
	 * 清空某个老师下课程信息
	 */
	public void clearByStudentId(String studentId){
		SQLiteDatabase database = helper.getWritableDatabase();
		// Removes every course row for the given id in one statement.
		String sql = "delete from course where student_id = ?";
		Object[] objs = {studentId};
		database.execSQL(sql, objs);
		database.close();
	}
	/**
	 * 清空某个老师下课程信息
	 */
	public void clearByTeacherId(String teacherId){
		// Teacher and student ids share the student_id column, so this just delegates.
		clearByStudentId(teacherId);
	}

	/**
	 * 获取某个老师下课程列表
	 */
	public List<CourseBean> findByTeacherId(String teacherId){
		// Same delegation for reads: a teacher's courses are the rows whose student_id equals
		// teacherId.
		return findByStudentId(teacherId);
	}

	/**
	 * 获取某个老师下课程列表
	 */
	public List<CourseBean> findByStudentId(String studentId){
		List<CourseBean> beans = new ArrayList<CourseBean>();
		SQLiteDatabase database = helper.getReadableDatabase();
		// There is no ORDER BY, so rows come back in whatever order SQLite yields. An unknown id
		// gives an empty list, never null.
		String sql = "select * from course where student_id=?";
		Cursor cursor = database.rawQuery(sql, new String[]{studentId});
		while(cursor.moveToNext()){
			CourseBean bean = new CourseBean();
			// studentId is copied from the argument rather than read from the cursor, which gives
			// the same value because the query filtered on it.
			bean.setStudentId(studentId);
			bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
			bean.setCourseId(cursor.getString(cursor.getColumnIndex("course_id")));
			bean.setCourseBrief(cursor.getString(cursor.getColumnIndex("course_brief")));
			bean.setCollege(cursor.getString(cursor.getColumnIndex("college")));
			bean.setCourseName(cursor.getString(cursor.getColumnIndex("course_name")));
			bean.setOrderNumber(cursor.getString(cursor.getColumnIndex("order_number")));
			// credit is read as a float, and day, capacity and student_number as ints, while week,
			// section and order_number stay strings. These reads must match the CourseBean setter
			// types.
			bean.setCredit(cursor.getFloat(cursor.getColumnIndex("credit")));
			bean.setTestType(cursor.getString(cursor.getColumnIndex("test_type")));
			bean.setTeacherName(cursor.getString(cursor.getColumnIndex("teacher_name")));
			bean.setWeek(cursor.getString(cursor.getColumnIndex("week")));
			bean.setDay(cursor.getInt(cursor.getColumnIndex("day")));
			bean.setSection(cursor.getString(cursor.getColumnIndex("section")));
			bean.setDistrict(cursor.getString(cursor.getColumnIndex("district")));
			bean.setBuilding(cursor.getString(cursor.getColumnIndex("building")));
			bean.setClassroom(cursor.getString(cursor.getColumnIndex("classroom")));
			bean.setCapacity(cursor.getInt(cursor.getColumnIndex("capacity")));
			bean.setStudentNumber(cursor.getInt(cursor.getColumnIndex("student_number")));
			beans.add(bean);
		}
		cursor.close();
		database.close();
		return beans;
	}
	/**
	 * 获取某个老师某天下的课程列表
	 */
	public List<CourseBean> findByStudentIdAndDay(String studentId, int day){
		List<CourseBean> beans = new ArrayList<CourseBean>();
		SQLiteDatabase database = helper.getReadableDatabase();
		String sql = "select * from course where student_id=? and day=?";
		// day is passed as text because rawQuery takes only String arguments; for example, 5
		// becomes "5".
		Cursor cursor = database.rawQuery(sql, new String[]{studentId, day+""});
		while(cursor.moveToNext()){
			CourseBean bean = new CourseBean();
			bean.setStudentId(studentId);
			bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
			bean.setCourseId(cursor.getString(cursor.getColumnIndex("course_id")));
			bean.setCourseBrief(cursor.getString(cursor.getColumnIndex("course_brief")));
			bean.setCollege(cursor.getString(cursor.getColumnIndex("college")));
			bean.setCourseName(cursor.getString(cursor.getColumnIndex("course_name")));
			bean.setOrderNumber(cursor.getString(cursor.getColumnIndex("order_number")));
			bean.setCredit(cursor.getFloat(cursor.getColumnIndex("credit")));
			bean.setTestType(cursor.getString(cursor.getColumnIndex("test_type")));
			bean.setTeacherName(cursor.getString(cursor.getColumnIndex("teacher_name")));
			bean.setWeek(cursor.getString(cursor.getColumnIndex("week")));
			bean.setDay(cursor.getInt(cursor.getColumnIndex("day")));
			bean.setSection(cursor.getString(cursor.getColumnIndex("section")));
			bean.setDistrict(cursor.getString(cursor.getColumnIndex("district")));
			bean.setBuilding(cursor.getString(cursor.getColumnIndex("building")));
			bean.setClassroom(cursor.getString(cursor.getColumnIndex("classroom")));
			bean.setCapacity(cursor.getInt(cursor.getColumnIndex("capacity")));
			bean.setStudentNumber(cursor.getInt(cursor.getColumnIndex("student_number")));
			beans.add(bean);
		}
		cursor.close();
		database.close();
		return beans;
	}
	
	/**
	 * 获取对应老师下的某门课程列表
	 */
	public List<CourseBean> findByUserIdAndCourseName(String userId, String courseName){
		// Returns rows with this exact course name for one user. The row-to-bean mapping repeats
		// the one in findByStudentId, so a new column has to be added in all four find methods.
		List<CourseBean> beans = new ArrayList<>();
		SQLiteDatabase database = helper.getReadableDatabase();
		String sql = "select * from course where student_id = ? and course_name = ? ";
		Cursor cursor = database.rawQuery(sql, new String[]{userId, courseName});
		while(cursor.moveToNext()){
			CourseBean bean = new CourseBean();
			bean.setStudentId(userId);
			bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
			bean.setCourseId(cursor.getString(cursor.getColumnIndex("course_id")));
			bean.setCourseBrief(cursor.getString(cursor.getColumnIndex("course_brief")));
			bean.setCollege(cursor.getString(cursor.getColumnIndex("college")));
			bean.setCourseName(cursor.getString(cursor.getColumnIndex("course_name")));
			bean.setOrderNumber(cursor.getString(cursor.getColumnIndex("order_number")));
			bean.setCredit(cursor.getFloat(cursor.getColumnIndex("credit")));
			bean.setTestType(cursor.getString(cursor.getColumnIndex("test_type")));
			bean.setTeacherName(cursor.getString(cursor.getColumnIndex("teacher_name")));
			bean.setWeek(cursor.getString(cursor.getColumnIndex("week")));
			bean.setDay(cursor.getInt(cursor.getColumnIndex("day")));
			bean.setSection(cursor.getString(cursor.getColumnIndex("section")));
			bean.setDistrict(cursor.getString(cursor.getColumnIndex("district")));
			bean.setBuilding(cursor.getString(cursor.getColumnIndex("building")));
			bean.setClassroom(cursor.getString(cursor.getColumnIndex("classroom")));
			bean.setCapacity(cursor.getInt(cursor.getColumnIndex("capacity")));
			bean.setStudentNumber(cursor.getInt(cursor.getColumnIndex("student_number")));
			beans.add(bean);
		}
		cursor.close();
		database.close();
		return beans;
	}
	
	/**
	 * 获取对应老师下某一周的某门课程列表
	 */
	public List<CourseBean> findByUserIdAndCourseNameAndWeek(String userId, String courseName, String week){
		List<CourseBean> beans = new ArrayList<>();
		SQLiteDatabase database = helper.getReadableDatabase();
		// week is compared as a whole string, so the argument must be written exactly as stored,
		// not as a range.
		String sql = "select * from course where student_id = ? and course_name = ? and week=?";
		Cursor cursor = database.rawQuery(sql, new String[]{userId, courseName, week});
		while(cursor.moveToNext()){
			CourseBean bean = new CourseBean();
			bean.setStudentId(userId);
			bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
			bean.setCourseId(cursor.getString(cursor.getColumnIndex("course_id")));
			bean.setCourseBrief(cursor.getString(cursor.getColumnIndex("course_brief")));
			bean.setCollege(cursor.getString(cursor.getColumnIndex("college")));
			bean.setCourseName(cursor.getString(cursor.getColumnIndex("course_name")));
			bean.setOrderNumber(cursor.getString(cursor.getColumnIndex("order_number")));
			bean.setCredit(cursor.getFloat(cursor.getColumnIndex("credit")));
			bean.setTestType(cursor.getString(cursor.getColumnIndex("test_type")));
			bean.setTeacherName(cursor.getString(cursor.getColumnIndex("teacher_name")));
			bean.setWeek(cursor.getString(cursor.getColumnIndex("week")));
			bean.setDay(cursor.getInt(cursor.getColumnIndex("day")));
			bean.setSection(cursor.getString(cursor.getColumnIndex("section")));
			bean.setDistrict(cursor.getString(cursor.getColumnIndex("district")));
			bean.setBuilding(cursor.getString(cursor.getColumnIndex("building")));
			bean.setClassroom(cursor.getString(cursor.getColumnIndex("classroom")));
			bean.setCapacity(cursor.getInt(cursor.getColumnIndex("capacity")));
			bean.setStudentNumber(cursor.getInt(cursor.getColumnIndex("student_number")));
			beans.add(bean);
		}
		cursor.close();
		database.close();
		return beans;
	}
}
