/*
 * Stores system notices in SQLite as one system_info row per notice and one system_link row per
 * named link, joined through info_id. Writers keep both tables together: a deletion removes a
 * notice's links before the notice, and an update rewrites its link set in full. Each method takes
 * a fresh database from DBHelper and closes it before returning, so no handle is shared between
 * calls. Readers build each InfoBean from its notice row, then query its links separately.
 */
package com.beldavia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beldavia.dbhelper.DBHelper;

import java.util.ArrayList;
import java.util.List;

import zh.autism.bean.InfoBean;

/**
 * 系统信息Dao接口实现类
 */
public class SystemInfoDao implements InfoDao{

	/**
	 * Source of database handles; each method opens and closes its own.
	 */
	DBHelper helper;
	
	public SystemInfoDao(Context context) {
		helper = new DBHelper(context);
	}
	
	/**
	 * 插入数据到系统公告信息数据库中
	 */
	public void insert(InfoBean bean) {
		SQLiteDatabase database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("title", bean.getTitle());
		values.put("time", bean.getTime());
		values.put("content", bean.getContent());
		// The returned row id, or -1 if the insert is rejected, is reused as info_id for every
		// link row of this notice.
		long id = database.insert("system_info", null, values);
		String sql = "insert into system_link(info_id,name,url) values(?,?,?)";
		List<String> names = bean.getLinkName();
		List<String> url = bean.getLink();
		// Names and links are read by the same index, so the link list needs at least as many
		// entries as the name list; with no names no link rows are written.
		for (int i = 0; i < names.size(); i++) {
			Object[] objs = new Object[]{
					id,
					names.get(i),
					url.get(i)
			};
			database.execSQL(sql, objs);
		}
		database.close();
	}

	public void delete(InfoBean bean) {
		SQLiteDatabase database = helper.getWritableDatabase();
		int id = bean.getId();
		String sql1 = "delete from system_link where info_id = ?";
		// Links are removed first so that none is left pointing at a removed notice id.
		database.execSQL(sql1, new Object[]{id});
		String sql2 = "delete from system_info where id = ?";
		database.execSQL(sql2, new Object[]{id});
		database.close();
	}

	public void update(InfoBean bean) {
		SQLiteDatabase database = helper.getWritableDatabase();
		int id = bean.getId();
		String sql1 = "update system_info set title = ?, time = ?, content = ? where id = ?";
		database.execSQL(sql1, new Object[]{
				bean.getTitle(),
				bean.getTime(),
				bean.getContent(),
				id
		});
		// All existing links for this id are dropped and the bean's list is inserted again, so the
		// stored links end up exactly matching the bean.
		String sql2 = "delete from system_link where info_id = ?";
		database.execSQL(sql2, new Object[]{id});
		String sql3 = "insert into system_link(info_id,name,url) values(?,?,?)";
		List<String> names = bean.getLinkName();
		List<String> url = bean.getLink();
		for (int i = 0; i < names.size(); i++) {
			Object[] objs = new Object[]{
					id,
					names.get(i),
					url.get(i)
			};
			database.execSQL(sql3, objs);
		}
		database.close();
	}

	/**
	 * Empties both tables, links first; the tables themselves remain.
	 */
	public void clear() {
		SQLiteDatabase database = helper.getWritableDatabase();
		String sql1 = "delete from system_link";
		database.execSQL(sql1);
		String sql2 = "delete from system_info";
		database.execSQL(sql2);
		database.close();
	}

	public InfoBean findByTitleAndTime(String title, String time) {
		SQLiteDatabase database = helper.getWritableDatabase();
		String sql1 = "select * from system_info where title = ? and time=?";
		Cursor cursor1 = database.rawQuery(sql1, new String[]{title,time});
		InfoBean bean = null;
		// Each matching row replaces bean, so with duplicate title and time the last row read
		// wins; with no match null is returned.
		while(cursor1.moveToNext()) {
			bean = new InfoBean();
			int id = cursor1.getInt(cursor1.getColumnIndex("id"));
			bean.setId(id);
			bean.setTitle(title);
			bean.setTime(cursor1.getString(cursor1.getColumnIndex("time")));
			bean.setContent(cursor1.getString(cursor1.getColumnIndex("content")));
			List<String> names = new ArrayList<String>();
			List<String> urls = new ArrayList<String>();
			String sql2 = "select * from system_link where info_id = ?";
			// The id is turned into text because rawQuery binds only String arguments.
			Cursor cursor2 = database.rawQuery(sql2, new String[]{id+""});
			while(cursor2.moveToNext()) {
				names.add(cursor2.getString(cursor2.getColumnIndex("name")));
				urls.add(cursor2.getString(cursor2.getColumnIndex("url")));
			}
			cursor2.close();
			bean.setLinkName(names);
			bean.setLink(urls);
		}
		cursor1.close();
		database.close();
		return bean;
	}

	/**
	 * Returns an empty list rather than null when no notices are stored; each bean carries its
	 * links in the order the query yields them.
	 */
	public List<InfoBean> findAll() {
		List<InfoBean> beans = new ArrayList<InfoBean>();
		SQLiteDatabase database = helper.getReadableDatabase();
		String sql1 = "select * from system_info";
		Cursor cursor1 = database.rawQuery(sql1, null);
		while(cursor1.moveToNext()) {
			InfoBean bean = new InfoBean();
			int id = cursor1.getInt(cursor1.getColumnIndex("id"));
			bean.setId(id);
			bean.setTitle(cursor1.getString(cursor1.getColumnIndex("title")));
			bean.setTime(cursor1.getString(cursor1.getColumnIndex("time")));
			bean.setContent(cursor1.getString(cursor1.getColumnIndex("content")));
			List<String> names = new ArrayList<String>();
			List<String> urls = new ArrayList<String>();
			String sql2 = "select * from system_link where info_id = ?";
			Cursor cursor2 = database.rawQuery(sql2, new String[]{id+""});
			while(cursor2.moveToNext()) {
				names.add(cursor2.getString(cursor2.getColumnIndex("name")));
				urls.add(cursor2.getString(cursor2.getColumnIndex("url")));
			}
			cursor2.close();
			bean.setLinkName(names);
			bean.setLink(urls);
			beans.add(bean);
		}
		cursor1.close();
		database.close();
		return beans;
	}
	
}
