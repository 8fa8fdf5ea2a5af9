/*
 * Defines the SQLite schema for the app's local database and moves older databases forward to it.
 * SQLiteOpenHelper calls onCreate when no database file exists and onUpgrade when the stored
 * schema version is lower than the one passed to the constructor. onCreate builds every table and
 * seeds the version table with AppVersion. onUpgrade overwrites that record, then runs cumulative
 * steps chosen by oldVersion so that an upgraded database ends up with the same tables as a fresh
 * one.
 */
package com.beldavia.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Text written into the version table's single row: inserted by onCreate and overwritten by
	 * every onUpgrade.
	 */
	public static final String AppVersion = "2A0A0";
	/**
	 * Schema version used by the one-argument constructor; raising it makes the next open of an
	 * existing database run onUpgrade.
	 */
	private static final int VERSION = 4;
	private static final String NAME = "syau.db";

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public DBHelper(Context context) {
		this(context, NAME, null, VERSION);
	}

	/**
	 * Same file, but the caller picks the schema version; a value above the stored one triggers
	 * onUpgrade on the next open.
	 */
	public DBHelper(Context context, int newVersion) {
		this(context, NAME, null, newVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The office_* and system_* tables form two identical pairs: each *_link row points to its
		// *_info row through info_id.
		String sql = "create table office_info (id integer primary key autoincrement, title varchar(100),time varchar(50),content varchar(1024))";
		db.execSQL(sql);
		sql = "create table office_link (id integer primary key autoincrement,name varchar(100),url varchar(100),info_id int,foreign key (info_id) references office_info (id))";
		db.execSQL(sql);

		sql = "create table system_info (id integer primary key autoincrement, title varchar(100),time varchar(50),content varchar(1024))";
		db.execSQL(sql);
		sql = "create table system_link (id integer primary key autoincrement,name varchar(100),url varchar(100), info_id int, foreign key (info_id) references system_info (id))";
		db.execSQL(sql);

		sql = "create table term" + " (id integer primary key autoincrement,"
				+ "term_name varchar(40)," + "student_id varchar(30)" + ")";

		db.execSQL(sql);

		// Every column here is text, including credit and grade; the numeric columns of course
		// below are typed differently.
		sql = "create table grade"
				+ " (id integer primary key autoincrement,"
				+ "student_id varchar(30),"
				+ "course_id varchar(30)," // 课程id
				+ "course_name varchar(50), "
				+ "credit varchar(10), "
				+ "type varchar(30)," // 公共课、选修课......
				+ "grade varchar(10)," // 成绩
				+ "term varchar(30)" + ")";

		db.execSQL(sql);

		sql = "create table test"
				+ "(id integer primary key autoincrement,"
				+ "student_id varchar(30)," + "name varchar(50), "
				+ "district varchar(50),"
				+ "teaching_building varchar(50),"
				+ "room varchar(30),"
				+ "course varchar(30)," // 课程名称
				+ "week varchar(10)," // 周
				+ "day varchar(10), "
				+ "time varchar(30))";

		db.execSQL(sql);

		sql = "create table course"
				+ "(id integer primary key autoincrement,"
				+ "student_id varchar(50)," + "course_brief varchar(100),"
				+ "college varchar(50)," + "course_id varchar(50), "
				+ "course_name varchar(30)," + "order_number varchar(50),"
				+ "credit float," + "test_type varchar(50),"
				+ "teacher_name varchar(50)," 
				+ "week varchar(50)," + "day int,"
				+ "section varchar(30)," + "district varchar(50),"
				+ "building varchar(50)," + "classroom varchar(50),"
				+ "capacity int,"+"student_number int)";

		db.execSQL(sql);

		sql = "create table course_time"
				+ "(id integer primary key autoincrement,"
				+ "time varchar(30))";

		db.execSQL(sql);

		sql = "create table download"
				+ "(id integer primary key autoincrement,"
				+ "urlname varchar(100)," + "filename varchar(100))";

		db.execSQL(sql);

		sql = "create table version"
				+ "(id integer primary key autoincrement,"
				+ "record varchar(50))";

		db.execSQL(sql);
		
		// Seeds the only row of version; onUpgrade's update has no where clause and relies on that
		// single row.
		sql = "insert into version(record)"+" values(?)";
		db.execSQL(sql, new Object[] { AppVersion });

		// Also created by onUpgrade for oldVersion 1; both definitions must stay identical or
		// fresh and upgraded databases will differ.
		sql = "create table teacher_student"
				+ "(id integer primary key autoincrement,"
				+ "student_id varchar(50)," + "student_name varchar(50),"
				+ "gender varchar(20)," + "college varchar(30),"
				+ "major varchar(30)," + "grade varchar(30),"
				+ "type varchar(30), " + "course_info varchar(100))";

		db.execSQL(sql);
		
		// Created by the oldVersion <= 2 upgrade step; picture_info and more_item come from the
		// oldVersion <= 3 step.
		sql = "create table user_info (id integer primary key autoincrement, title varchar(100),time varchar(50),content varchar(1024),userid varchar(30),readed int)";
		db.execSQL(sql);
		
		sql = "create table picture_info (id integer primary key autoincrement,fileName varchar(100),fileLink varchar(200))";
		db.execSQL(sql);
		
		sql = "create table more_item (id integer primary key autoincrement,name varchar(30),link varchar(100))";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs for every upgrade, whatever the old version, so the stored record always matches
		// AppVersion.
		String sql = "update version set record = ?";
		db.execSQL(sql, new Object[] { AppVersion });
		// Only for oldVersion 1: cached office, system and course rows are cleared, link tables
		// before their info tables, and then teacher_student is added.
		if (oldVersion == 1) {
			sql = "delete from office_link";			
			db.execSQL(sql);
			sql = "delete from office_info";
			db.execSQL(sql);
			sql = "delete from system_link";
			db.execSQL(sql);
			sql = "delete from system_info";			
			db.execSQL(sql);
			sql = "delete from course" ;
			db.execSQL(sql);
			sql = "create table teacher_student"
				+ "(id integer primary key autoincrement,"
				+ "student_id varchar(50)," + "student_name varchar(50),"
				+ "gender varchar(20)," + "college varchar(30),"
				+ "major varchar(30)," + "grade varchar(30),"
				+ "type varchar(30), " + "course_info varchar(100))";
			db.execSQL(sql);
		}
		// The steps are separate ifs, not else-ifs, so they add up: from 1 to 4, all three blocks
		// run; from 3, only the last one runs.
		if(oldVersion <= 2)
		{
			sql = "create table user_info (id integer primary key autoincrement, title varchar(100),time varchar(50),content varchar(1024),userid varchar(30),readed int)";
			db.execSQL(sql);
		}
		if(oldVersion <= 3)
		{
			sql = "create table picture_info (id integer primary key autoincrement,fileName varchar(100),fileLink varchar(200))";
			db.execSQL(sql);
			sql = "create table more_item (id integer primary key autoincrement,name varchar(30),link varchar(100))";
			db.execSQL(sql);
		}
	}
}
